/*
 * Static checks for the Bluetooth system service and default adapter: whether Bluetooth is on,
 * whether BLE is present, and a request to switch the adapter on.
 */
package app.bluetooth.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

public final class BluetoothHelper {

    public static boolean isBluetoothEnabled(Context context) {
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null)
            return false;
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // Returns true only if the manager and the adapter both exist and the adapter is enabled.
        return !(bluetoothAdapter == null || !bluetoothAdapter.isEnabled());
    }

    /**
     * The default adapter is used without a null check, so callers must first make sure the device
     * has one, for example with isBleSupported.
     */
    public static boolean enableAdapter() {
        BluetoothAdapter adapter = getAdapter();
        return adapter.enable();
    }

    public static BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Returns false if the BLE feature is missing, if no adapter can be obtained, or if any
     * Throwable is raised while checking.
     */
    public static boolean isBleSupported(Context context) {
        boolean ble = true;
        try {
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                return false;
            }

            final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
            if (adapter == null) {
                ble = false;
            }
        } catch (Throwable th) {
            ble = false;
        }
        return ble;
    }

}
