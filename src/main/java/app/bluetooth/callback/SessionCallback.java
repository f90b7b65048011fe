package app.bluetooth.callback;

import e.e.c.a.bluetooth.pairing.BondInfo;

/**
 * Scan events; onDeviceFound carries the BondInfo of a remote the scan matched.
 */
public interface SessionCallback {
    void onScanFinished();

    void onScanStarted();

    void onDeviceFound(BondInfo device);
}
