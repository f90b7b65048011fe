/*
 * Keeps one receiver instance for Android bond-state broadcasts. onReceive passes only
 * ACTION_BOND_STATE_CHANGED to handleBondState. That method first gives the raw state to the
 * BleManager bond-state callback. A change to bonded then stores the current device address and
 * name, and a bonded-to-none change clears them. The receiver unregisters itself after a completed
 * bonding or a bond removal, using the Context stored when it was first created.
 */
package app.bluetooth.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ble.manager.BleManager;
import app.bluetooth.util.Logger;

/**
 * Processes global broadcasts from Android bonding operations and forwards
 * the bond state to the callback of the {@link BleManager}.
 */
public class BondStateReceiver extends BroadcastReceiver {
    private static final String TAG = BondStateReceiver.class.getSimpleName();
    private static BondStateReceiver instance;

    private Context context;

    private BondStateReceiver(Context context) {
        this.context = context;
    }

    /**
     * The Context from the first call is kept for good; later calls return that same instance and
     * ignore their Context argument.
     */
    public static BondStateReceiver getInstance(Context context) {
        if (instance == null)
            createInstance(context);

        return instance;
    }

    private static void createInstance(Context context) {
        instance = new BondStateReceiver(context);
    }

    /**
     * Notifies the bond state callback and stores or clears the device address and serial number
     * when bonding is established or removed.
     *
     * @param intent source intent
     */
    private void handleBondState(Intent intent) {
        // ERROR is the default when an extra is missing, so a broadcast without a bond state goes
        // to the error branch below.
        final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
        final int prevBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
        BleManager manager = BleManager.getInstance(context);

        // The callback sees every state, ERROR included, before the switch runs.
        if(manager.getBondStateCallback() != null){
            manager.getBondStateCallback().accept(bondState);
        }

        if (bondState != BluetoothDevice.ERROR) {
            switch (bondState) {
                case BluetoothDevice.BOND_BONDED:
                    new Logger().debug(TAG, "Bond bonded");
                    storeDeviceInfo(manager.getDeviceManager().getAddress(), manager.getDeviceManager().getStoredName());

                    // It unregisters only on a BONDING to BONDED change; a BONDED broadcast from
                    // any other previous state leaves it registered.
                    if (prevBondState == BluetoothDevice.BOND_BONDING) {
                        unregister();
                    }
                    break;
                case BluetoothDevice.BOND_BONDING:
                    new Logger().debug(TAG, "Bond bonding");
                    break;
                case BluetoothDevice.BOND_NONE:
                    new Logger().debug(TAG, "Bond none");
                    // Only the removal of an existing bond clears the stored info; a failed
                    // bonding (BONDING to NONE) keeps it.
                    if (prevBondState == BluetoothDevice.BOND_BONDED) {
                        /* Bond removed */
                        unregister();

                        PairingRequestReceiver pairingReceiver = PairingRequestReceiver.getInstance();
                        // The pairing receiver is unregistered only while its confirmed flag is
                        // set, and the flag is then reset, so a later bond removal does not
                        // unregister it a second time.
                        if (pairingReceiver.getConfirmed()) {
                            context.unregisterReceiver(pairingReceiver);
                            pairingReceiver.setConfirmed(false);
                        }

                        // Clear stored device info
                        storeDeviceInfo("", "");
                    }
                    break;
                default:
                    new Logger().warn(TAG, "Something went wrong");
                    break;
            }
        } else {
            new Logger().error(TAG, "Error in bond state change.");
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException if this receiver is not registered on the
     * stored Context, so it must have been registered through that same Context.
     */
    private void unregister() {
        context.unregisterReceiver(this);
    }

    /**
     * Stores the device address and serial number.
     */
    private void storeDeviceInfo(String address, String serialNumber) {
        // Empty strings, as passed on bond removal, are stored as they are to clear both values.
        BleManager manager = BleManager.getInstance(context);
        manager.getDeviceManager().storeAddress(address);
        manager.getDeviceManager().storeName(serialNumber);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Any other action is ignored.
        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            handleBondState(intent);
        }
    }
}
