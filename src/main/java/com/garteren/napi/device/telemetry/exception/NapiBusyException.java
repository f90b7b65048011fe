/*
 * Telemetry error with code 0, whose only constructor is protected.
 */
package com.garteren.napi.device.telemetry.exception;

public class NapiBusyException extends DeviceNapiException {
    protected NapiBusyException() {
        super(0x0);
    }
}
