package e.e.c.a.bluetooth.pairing;

import android.bluetooth.BluetoothDevice;

/**
 Result struct for devices being considered for bonding (pairing)
 */
public class BondInfo {
    /**
     * Plain public fields, null until set; copyFrom reads device and name.
     */
    public String      name;
    public BluetoothDevice device;
    public byte[] pin;
}
