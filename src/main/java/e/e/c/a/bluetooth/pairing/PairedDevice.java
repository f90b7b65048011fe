package e.e.c.a.bluetooth.pairing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import app.bluetooth.util.BluetoothHelper;
import app.bluetooth.util.BridgePreferences;
import app.bluetooth.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

/**
 Paired device - identifies paired status
 */
public class PairedDevice {

    private static final String TAG = "PairedDevice";

    private BluetoothDevice device;
    private boolean bonded;
    private Context context;

    /**
     * context must be assigned first, since findBondedDevice reads the stored address through it.
     */
    public PairedDevice(Context context) {
        this.context = context;
        device = findBondedDevice();
        bonded = device != null;
    }

    private BluetoothDevice findBondedDevice() {

        // Only the address stored in preferences is matched. With none stored or no matching bond,
        // device is null and bonded false.
        Set<BluetoothDevice> devices = BluetoothHelper.getAdapter().getBondedDevices();

        String storedAddress = BridgePreferences.getPairedAddress(context);

        for (BluetoothDevice candidate : devices) {

            // Calling equals on the candidate means a null stored address just fails to match.
            if (candidate.getAddress().equals(storedAddress)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Marks bonded without checking the device's bond state; the name is stored as the paired
     * serial number, the address is not stored here.
     */
    public void copyFrom(BondInfo bondInfo) {
        device = bondInfo.device;
        storeName(bondInfo.name);
        bonded = true;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void storeAddress(String address) {
        BridgePreferences.setPairedAddress(context, address);
    }

    /**
     * Needs a device; after a failed lookup without copyFrom, device is null.
     */
    public String getAddress() {
        return device.getAddress();
    }

    public int getBondState() {
        return device.getBondState();
    }

    public String getStoredName() {
        return BridgePreferences.getPairedSerialNumber(context);
    }

    public void storeName(String name) {
        BridgePreferences.setPairedSerialNumber(context, name);
    }

    public boolean isBonded() {
        return bonded;
    }

    public void createBond() {
        Method createBondMethod = null;
        try {
            // Looked up by reflection; any failure is only logged and the caller gets no result.
            createBondMethod = device.getClass().getMethod("createBond");

        } catch (NoSuchMethodException e) {
            new Logger().errorWithException(TAG, "createBondMethod failed", e);
        }

        if (createBondMethod != null) {
            try {
                createBondMethod.invoke(device);

            } catch (IllegalAccessException | InvocationTargetException e) {
                new Logger().errorWithException(TAG, "createBondMethod IllegalAccessException,InvocationTargetException", e);
            }
        }
    }

    public boolean setPin(byte[] pin) {

        return device.setPin(pin);
    }

    public boolean removeBond() {
        Method removeBondMethod = null;
        try {
            // Returns false when the method is missing or invocation fails. bonded is not changed.
            removeBondMethod = device.getClass().getMethod("removeBond", null);
        } catch (NoSuchMethodException e) {
            new Logger().errorWithException(TAG, "removeBondMethod failed", e);
        }

        boolean result = false;

        try {
            if (removeBondMethod != null) {
                // The null argument array means the call takes no arguments.
                result = (boolean) removeBondMethod.invoke(device, (Object[]) null);
            }

        } catch (IllegalAccessException | InvocationTargetException e) {
            new Logger().errorWithException(TAG, "removeBondMethod Null IllegalAccessException,InvocationTargetException", e);
        }

        return result;
    }
}
