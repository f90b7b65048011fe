/*
 * Telemetry error with the fixed code 0xFFFB and a caller-given detail message.
 */
package com.garteren.napi.device.telemetry.exception;

public class DeviceNapiUninitialisedException extends DeviceNapiException {
    public DeviceNapiUninitialisedException(String detailMessage) {
        super(0xFFFB, detailMessage);
    }
}
