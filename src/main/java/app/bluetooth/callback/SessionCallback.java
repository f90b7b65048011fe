package app.bluetooth.callback;

import e.e.c.a.bluetooth.pairing.BondInfo;

/**
 * Session lifecycle events; onCommandSent carries the BondInfo for that command.
 */
public interface SessionCallback {
    void onConnected();

    void onDisconnected();

    void onCommandSent(BondInfo notificationVersion);
}
