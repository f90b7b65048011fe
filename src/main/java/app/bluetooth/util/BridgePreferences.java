/*
 * Reads and writes the paired device address and serial number in one private preferences file,
 * under two separate keys.
 */
package app.bluetooth.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Maintains information needed to save and read paired device information to and from persistent storage.
 */
public class BridgePreferences {
    public static String getPairedAddress(Context context) {
        // Returns an empty string when no address has been stored.
        return context.getSharedPreferences("BluetoothPreferencesFile", Context.MODE_PRIVATE).
                getString("PairedBridgeDeviceAddress", "");
    }

    public static void setPairedAddress(Context context, String address) {
        SharedPreferences.Editor editor = context.getSharedPreferences("BluetoothPreferencesFile", Context.MODE_PRIVATE).edit();
        // commit writes to storage synchronously, on the calling thread.
        editor.putString("PairedBridgeDeviceAddress", address).commit();
    }

    public static String getPairedSerialNumber(Context context) {
        // Returns an empty string when no serial number has been stored.
        return context.getSharedPreferences("BluetoothPreferencesFile", Context.MODE_PRIVATE).
                getString("PairedBridgeDeviceSerialNumber", "");
    }

    public static void setPairedSerialNumber(Context context, String serialNumber) {
        SharedPreferences.Editor editor = context.getSharedPreferences("BluetoothPreferencesFile", Context.MODE_PRIVATE).edit();

        editor.putString("PairedBridgeDeviceSerialNumber", serialNumber).commit();
    }
}
