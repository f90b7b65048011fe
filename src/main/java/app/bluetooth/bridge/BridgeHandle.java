/*
 * Holds one BleManager. Its accessor and send are package-private, so only bridge-package classes
 * such as BridgeClient can reach the manager through it.
 */
package app.bluetooth.bridge;

import com.garteren.nm.comm.ble.handler.exception.BluetoothCommandMalformationException;

import app.ble.manager.BleManager;

public class BridgeHandle {
    private BleManager bridge;

    public BridgeHandle(BleManager bridge) {
        this.bridge = bridge;
    }

    BleManager getBridge() {
        return bridge;
    }

    /**
     * Puts the command on the manager's queue; it does not wait for it to be written.
     */
    void send(byte[] command) throws BluetoothCommandMalformationException {
        bridge.enqueueCommand(command);
    }
}
