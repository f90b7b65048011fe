/*
 * Link-level telemetry error, defaulting to code 0xFFFD, with a static test of whether a raw link
 * error code is in a small retryable set.
 */
package com.garteren.napi.device.telemetry.exception;

import app.rf.link.model.BitField16;

import java.util.ArrayList;

public class RfCommLinkException extends DeviceNapiException {

    /**
     * Filled once in the static initializer and only read afterwards.
     */
    private static final ArrayList<Integer> retryableCodes;

    static {
        retryableCodes = new ArrayList<>();
        retryableCodes.add(0x23);
        retryableCodes.add(0x25);
    }

    public RfCommLinkException() {
        super(0xFFFD);
    }

    public static boolean isRetryable(BitField16 errorCode) {
        // Membership test on the field's value, e.g. a value of 0x25 matches and 0x24 does not.
        return retryableCodes.contains(errorCode.getValue());
    }

    public RfCommLinkException(String argumentName) {
        super(0xFFFD, argumentName);
    }

    public RfCommLinkException(int errorNumber, String detailMessage) {
            super(errorNumber,detailMessage);
    }
}
