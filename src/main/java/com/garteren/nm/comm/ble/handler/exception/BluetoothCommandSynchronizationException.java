/*
 * Bluetooth handler error with the fixed code 0xDDDC and a caller-given detail message.
 */
package com.garteren.nm.comm.ble.handler.exception;

public class BluetoothCommandSynchronizationException extends BluetoothException {
    public BluetoothCommandSynchronizationException(String detailMessage) {
        super(0xDDDC,detailMessage);
    }
}
