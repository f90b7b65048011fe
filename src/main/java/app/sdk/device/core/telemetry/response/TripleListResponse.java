/*
 * Reads the payload of a checked reply frame as 3-byte PackedRecords, in frame order.
 */
package app.sdk.device.core.telemetry.response;

import com.garteren.napi.device.telemetry.exception.CommandProtocolErrorCodeException;
import com.garteren.napi.device.telemetry.exception.InvalidCrcException;

import java.util.ArrayList;

import app.rf.link.model.PackedRecord;

/**
 * A reply frame whose payload is a run of 3-byte device addresses.
 */
public class TripleListResponse extends StatusResponse {

    public TripleListResponse(byte[] response) throws CommandProtocolErrorCodeException, InvalidCrcException {
        super(response);
    }

    public ArrayList<PackedRecord> getTriples() {
        byte[] payload = getPayload();
        ArrayList<PackedRecord> triples = new ArrayList<>();
        // Leftover bytes are dropped: a 7-byte payload yields two records and ignores its last
        // byte, and an empty payload yields an empty list.
        for (int i = 0; i + 3 <= payload.length; i += 3) {
            triples.add(new PackedRecord(payload[i], payload[i + 1], payload[i + 2]));
        }
        return triples;
    }
}
