/*
 * Sends the app's own GATT broadcasts to the BleManager singleton. Depending on the action, it
 * resets or disconnects the service, completes commands, cancels the response timeout, updates the
 * connected flag and calls the write, tele-data, error, state or RSSI listeners. A listener that
 * is not set is skipped. The registered flag is only stored here; onReceive never reads or changes
 * it, so callers must keep it in step with their own registerReceiver and unregisterReceiver
 * calls.
 */
package app.bluetooth.receiver;

import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ble.manager.BleManager;
import app.bluetooth.util.Logger;

public class GattUpdateReceiver extends BroadcastReceiver {

    private static final String TAG = GattUpdateReceiver.class.getName().toUpperCase();
    private boolean registered = false;

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The manager is looked up again for each broadcast, with the Context of that broadcast.
        BleManager manager = BleManager.getInstance(context);
        final String action = intent.getAction();
        // Broadcasts without an action are dropped without logging.
        if (action != null) {
            switch (action) {
                case "com.garteren.starlight.ble.action.gatt.servicesdiscovered":
                    manager.resetService();
                    break;
                case "com.garteren.starlight.ble.action.gatt.datawritten":
                    // If the extra is missing this is null, and the write listener gets it
                    // unchanged.
                    byte[] commandWritten = intent.getByteArrayExtra("com.garteren.starlight.ble.extra.teledata");

                    if (manager.getWriteListener() != null) {
                        manager.getWriteListener().onDataWritten(commandWritten);
                    }
                    break;
                case "com.garteren.starlight.ble.action.gatt.dataavailable":
                    byte[] teleData = intent.getByteArrayExtra("com.garteren.starlight.ble.extra.teledata");
                    // The response timeout is cancelled and the current command is marked complete
                    // before any listener runs.
                    manager.cancelResponseTimeout();
                    manager.completeCommand();

                    // The same bytes go to both the tele data listener and the error listener.
                    if (manager.getTeleDataListener() != null) {
                        manager.getTeleDataListener().onTeleData(teleData);
                    }

                    if (manager.getErrorListener() != null) {
                        manager.getErrorListener().onResult(teleData);
                    }
                    break;
                case "com.garteren.starlight.ble.action.gatt.descriptorwrite":
                    if (manager.getStateListener() != null) {
                        manager.getStateListener().onDescriptorWritten();
                    }
                    break;
                case "com.garteren.starlight.ble.action.gatt.rssiread":
                    if (manager.getRssiListener() != null) {
                        // The extra is read only when a listener is set; a missing value arrives
                        // as 0.
                        final int rssi = intent.getIntExtra("com.garteren.starlight.ble.extra.rssi", 0);
                        manager.getRssiListener().onRssi(rssi);
                    }
                    break;
                case "com.garteren.starlight.ble.action.gatt.connectionstatechanged":
                    // -99 stands in for a missing extra and matches neither state checked below,
                    // so such a broadcast, like any connecting or disconnecting state, changes
                    // nothing.
                    int connectionState = intent.getIntExtra("com.garteren.starlight.ble.extra.connstate", -99);
                    int gattStatus = intent.getIntExtra("com.garteren.starlight.ble.extra.gattstatus", -99);

                    if (connectionState == BluetoothGatt.STATE_CONNECTED) {
                        manager.setConnected(true);

                        if (manager.getStateListener() != null) {
                            manager.getStateListener().onConnectionChanged(true, gattStatus);
                        }
                    } else if (connectionState == BluetoothGatt.STATE_DISCONNECTED) {
                        // On disconnect the connected flag, service, queued commands and timeout
                        // are all reset before the state listener hears about it.
                        manager.setConnected(false);
                        manager.disconnectService();
                        manager.clearPendingCommands();
                        manager.cancelResponseTimeout();

                        if (manager.getStateListener() != null) {
                            manager.getStateListener().onConnectionChanged(false, gattStatus);
                        }
                    }

                    break;
                default:
                    // Any action not listed above is logged as an error.
                    new Logger().error(TAG, "Something went wrong in the gat update receiver.");
                    break;
            }
        }
    }
}
