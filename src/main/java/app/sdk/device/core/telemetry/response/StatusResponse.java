/*
 * Checks a reply frame and keeps its payload for subclasses and for getRcDeviceInfo.
 */
package app.sdk.device.core.telemetry.response;

import com.garteren.napi.device.telemetry.exception.CommandProtocolErrorCodeException;
import com.garteren.napi.device.telemetry.exception.InvalidCrcException;

import java.util.Arrays;

import app.rf.link.model.BitField16;
import app.util.Crc;
import e.e.b.a.telemetry.device.RcDeviceInfo;

/**
 * A reply frame: packed header, length, 2-byte type code, 2-byte status, payload, then the
 * checksum over every byte before it. A status other than 0 is the error number, and the first
 * payload byte then names the table it belongs to.
 */
public class StatusResponse {
    private byte[] payload;

    public StatusResponse(byte[] response) throws CommandProtocolErrorCodeException, InvalidCrcException {
        if (!Crc.matches(response)) {
            throw new InvalidCrcException();
        }
        // Example: a 10-byte frame gives a 2-byte payload, bytes 6 and 7, leaving out the 6 header
        // bytes and the 2 checksum bytes.
        payload = Arrays.copyOfRange(response, 6, response.length - 2);
        int status = new BitField16(response[4], response[5]).getValue();
        if (status != 0) {
            // An empty payload reports table 0.
            throw new CommandProtocolErrorCodeException(status, payload.length > 0 ? payload[0] : 0);
        }
    }

    public byte[] getPayload() {
        // Each call returns the same array, so a change one caller makes is seen by later calls
        // and by getRcDeviceInfo.
        return payload;
    }

    public RcDeviceInfo getRcDeviceInfo() {
        return new RcDeviceInfo(payload);
    }
}
