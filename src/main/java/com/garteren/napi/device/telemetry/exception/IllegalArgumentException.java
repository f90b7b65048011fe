/*
 * Checked argument error with the fixed code 0xFFFF, optionally naming the argument as its
 * message.
 */
package com.garteren.napi.device.telemetry.exception;

public class IllegalArgumentException extends DeviceNapiException {

    public IllegalArgumentException() {
        super(0xFFFF);
    }

    public IllegalArgumentException(String argumentName) {
        super(0xFFFF, argumentName);
    }
}
