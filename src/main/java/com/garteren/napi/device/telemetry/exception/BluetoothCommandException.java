/*
 * Checked telemetry-layer error that carries a caller-supplied error number and detail message.
 */
package com.garteren.napi.device.telemetry.exception;

public class BluetoothCommandException extends DeviceNapiException {
    public BluetoothCommandException(int errorNumber, String detailMessage) {
        super(errorNumber, detailMessage);
    }
}
