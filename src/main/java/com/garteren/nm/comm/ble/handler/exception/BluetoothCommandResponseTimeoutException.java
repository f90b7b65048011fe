/*
 * Bluetooth handler error with the fixed code 0xDDDD and a caller-given detail message.
 */
package com.garteren.nm.comm.ble.handler.exception;

public class BluetoothCommandResponseTimeoutException extends BluetoothException {
    public BluetoothCommandResponseTimeoutException(String detailMessage) {
        super(0xDDDD,detailMessage);
    }
}
