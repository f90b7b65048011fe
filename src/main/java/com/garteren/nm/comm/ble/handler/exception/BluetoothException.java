/*
 * Checked base error for the Bluetooth handler, storing a numeric code and a message. Its
 * constructor is package-private, so only classes in this package can call it.
 */
package com.garteren.nm.comm.ble.handler.exception;

public class BluetoothException extends Exception {
    private int errorCode;
    private String detailMessage;

    BluetoothException(int errorNumber, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorNumber;
        this.detailMessage = detailMessage;
    }
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return detailMessage;
    }
}
