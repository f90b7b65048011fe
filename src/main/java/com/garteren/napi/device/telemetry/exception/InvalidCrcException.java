/*
 * Checked error with the fixed code 0xFFFE, described through the argument-error table.
 */
package com.garteren.napi.device.telemetry.exception;

public class InvalidCrcException extends DeviceNapiException {
    public InvalidCrcException() {
        super(0xFFFE);
    }

}
