/*
 * Calls go in order: initialize fetches the adapter, connect opens a GattClient for the address,
 * reset takes the command characteristic once services are discovered, and write then sets and
 * sends values through it. requestDisconnect keeps the client to wait for the state change, while
 * disconnect closes and drops it.
 */
package com.garteren.nm.comm.ble.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.ble.gatt.GattClient;
import app.bluetooth.util.BluetoothHelper;
import app.bluetooth.util.Logger;

/**
 * Bound service that owns the GATT client of the remote. BleManager binds it, connects it to the
 * paired address and writes every command through it.
 */
public class BluetoothService extends Service {

    private static final String TAG = BluetoothService.class.getSimpleName();

    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter adapter;
    private GattClient client;
    private BluetoothGattCharacteristic characteristic;

    public class LocalBinder extends Binder {
        /**
         * Returns the service itself, so a caller bound in the same process calls its methods
         * directly.
         */
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean initialize() {
        adapter = BluetoothHelper.getAdapter();
        return adapter != null;
    }

    /**
     * Opens a new GATT connection to the address, closing the previous one first.
     */
    public boolean connect(String address) {
        if (adapter == null || address == null) {
            new Logger().warn(TAG, "Adapter not initialized or unspecified address.");
            return false;
        }
        // Closing first leaves at most one client open. A failed address check returns before this
        // line, so the old client stays.
        disconnect();
        client = new GattClient(this, adapter.getRemoteDevice(address));
        return true;
    }

    /**
     * Called once the services are discovered: looks up the command characteristic, which also
     * switches on the indications the replies come through.
     */
    public void reset() {
        characteristic = client.getTargetCharacteristic();
    }

    public void write(byte[] data) {
        // The characteristic and the client come from the last reset and connect, so write needs
        // both to have run.
        characteristic.setValue(data);
        client.write(characteristic);
    }

    /**
     * Asks the remote to drop the link; the disconnect arrives as a connection state change.
     */
    public void requestDisconnect() {
        if (client != null) {
            client.disconnect();
        }
    }

    /**
     * Releases the GATT client after the link is gone.
     */
    public void disconnect() {
        if (client != null) {
            client.close();
            // Nulling it makes a second disconnect or requestDisconnect do nothing.
            client = null;
        }
    }
}
