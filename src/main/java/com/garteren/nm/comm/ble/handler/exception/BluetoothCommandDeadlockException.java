/*
 * Bluetooth handler error with the fixed code 0xDDDF and a caller-given message.
 */
package com.garteren.nm.comm.ble.handler.exception;

public class BluetoothCommandDeadlockException extends BluetoothException {

    public BluetoothCommandDeadlockException(String detailMessage) {
        super(0xDDDF,detailMessage);
    }
}
