/*
 * Bluetooth handler error with the fixed code 0xDDDE and a caller-given detail message.
 */
package com.garteren.nm.comm.ble.handler.exception;

public class BluetoothCommandMalformationException extends BluetoothException {
    public BluetoothCommandMalformationException(String detailMessage) {
            super(0xDDDE,detailMessage);
        }
}
