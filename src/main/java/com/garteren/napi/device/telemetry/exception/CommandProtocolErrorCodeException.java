/*
 * Protocol error whose stored code is the code class; the second argument only picks which message
 * table supplies the detail message.
 */
package com.garteren.napi.device.telemetry.exception;

import app.rf.protocol.ErrorMessages;

import java.util.Hashtable;

public class CommandProtocolErrorCodeException extends DeviceNapiException {

    public CommandProtocolErrorCodeException(int codeClass, int code) {
        // The code class must be stored before the lookup below, because lookupDescription reads
        // it through getErrorCode.
        super(codeClass);
        setDetailMessage(lookupDescription(code));
    }

    @Override
    public String lookupDescription(int errorCode) {

        Hashtable errorDictionary;
        // Example: 6 picks telemetry errors, 0 or 4 pick command errors, and any other value picks
        // argument errors.
        switch (errorCode) {
            case 0:
                errorDictionary = ErrorMessages.getCommandErrors();
                break;
            case 4:
                errorDictionary = ErrorMessages.getCommandErrors();
                break;
            case 6:
                errorDictionary = ErrorMessages.getTelemetryErrors();
                break;
            default:
                errorDictionary = ErrorMessages.getArgumentErrors();
                break;
        }
        // Unlike the base class, a missing key returns null here rather than a generic text.
        return (String) errorDictionary.get(getErrorCode());
    }
}
