/*
 * Bluetooth handler error with the fixed code 0xDDDB and a caller-given message.
 */
package com.garteren.nm.comm.ble.handler.exception;

public class BluetoothDeviceUnknownException extends  BluetoothException {
    public BluetoothDeviceUnknownException(String detailMessage) {
        super(0xDDDB,detailMessage);
    }
}
