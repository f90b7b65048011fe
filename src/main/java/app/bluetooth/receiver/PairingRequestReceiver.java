/*
 * Keeps one receiver instance for Android pairing-request broadcasts. onReceive aborts the ordered
 * broadcast, so lower-priority receivers do not get it, and then logs the pairing variant it
 * carries. The confirmed flag is only stored here; BondStateReceiver reads it to decide whether to
 * unregister this receiver and then clears it.
 */
package app.bluetooth.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.bluetooth.util.Logger;

/**
 * Processes global pairing request broadcasts from Android bonding operations.
 */
public class PairingRequestReceiver extends BroadcastReceiver {
    private static final String TAG = PairingRequestReceiver.class.getSimpleName();
    private static PairingRequestReceiver instance;
    private boolean confirmed;

    private PairingRequestReceiver() {
    }

    /**
     * The instance is created lazily on first use and shared by every caller.
     */
    public static PairingRequestReceiver getInstance() {
        if (instance == null)
            createInstance();

        return instance;
    }

    /**
     * Logs the pairing variant included in the pairing request.
     *
     * @param intent source intent
     */
    private void handlePairingRequest(Intent intent) {
        // -1 is the default when the variant extra is missing, which leads to the
        // unreadable-variant log.
        final int pairVariant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, -1);

        if (pairVariant != -1) {
            switch (pairVariant) {
                // PIN is the only variant recognised; every other variant is logged as an error.
                case BluetoothDevice.PAIRING_VARIANT_PIN:
                    new Logger().debug(TAG, "PairingVariantPin");
                    break;
                default:
                    new Logger().error(TAG, "No pairing or passkey extras included in pairing request.");
                    break;
            }
        } else {
            new Logger().error(TAG, "Pairing method unreadable from pairing request intent (default value).");
        }
    }

    private static void createInstance() {
        instance = new PairingRequestReceiver();
    }

    public boolean getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new Logger().debug(TAG,"pairingUPdateReceiver");
        final String action = intent.getAction();
        if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
            // abortBroadcast has effect only on an ordered broadcast.
            abortBroadcast();
            handlePairingRequest(intent);
        }
    }
}
