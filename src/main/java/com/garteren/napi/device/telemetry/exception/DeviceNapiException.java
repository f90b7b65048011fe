/*
 * Checked base error for the telemetry layer, holding a numeric code and an optional detail
 * message. When no message is set, getDescription looks the code up in the argument-error table.
 */
package com.garteren.napi.device.telemetry.exception;

import app.rf.protocol.ErrorMessages;

import java.util.Hashtable;

public class DeviceNapiException extends Exception {
    private int errorCode;
    private String detailMessage;

    DeviceNapiException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String formatErrorCode() {
        // Gives at least four uppercase hex digits, e.g. 0xFFFB gives FFFB and 0x23 gives 0023.
        return String.format("%04X", errorCode);
    }

    public String getDescription() {
        // lookupDescription is virtual, so a subclass override also changes this fallback.
        return detailMessage == null
                ? lookupDescription(errorCode)
                : detailMessage;
    }

    public String lookupDescription(int errorCode) {
        Hashtable errorDictionary = ErrorMessages.getArgumentErrors();
        String description = (String) errorDictionary.get(errorCode);
        // A code absent from the table yields a fixed generic text instead of null.
        return description == null ? "Unknown error occurred" : description;
    }

    public void setDetailMessage(String detailMessage) {
        this.detailMessage = detailMessage;
    }

    DeviceNapiException(int errorNumber, String detailMessage) {
        // Also passes the message to Exception so getMessage returns it; the one-argument
        // constructor leaves getMessage null.
        super(detailMessage);
        errorCode = errorNumber;
        this.detailMessage = detailMessage;
    }
}
