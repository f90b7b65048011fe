/*
 * Validates a short reply and keeps nothing: the constructor either returns or throws.
 */
package app.sdk.device.core.telemetry.response;

import com.garteren.napi.device.telemetry.exception.CommandProtocolErrorCodeException;
import com.garteren.napi.device.telemetry.exception.InvalidCrcException;

import app.util.Crc;

/**
 * The reply to an AuthCommand: upper, lower, status byte, then the checksum over every byte before
 * it. A status other than 0 is a command error number.
 */
public class ShortCommandResponse {

    public ShortCommandResponse(byte[] response) throws CommandProtocolErrorCodeException, InvalidCrcException {
        if (!Crc.matches(response)) {
            throw new InvalidCrcException();
        }
        // The checksum is checked first, so a corrupted frame reports InvalidCrcException rather
        // than a status; an error status is passed on with table 0.
        int status = response[2] & 0xFF;
        if (status != 0) {
            throw new CommandProtocolErrorCodeException(status, 0);
        }
    }
}
