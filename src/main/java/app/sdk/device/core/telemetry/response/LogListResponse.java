/*
 * Splits a checked reply frame's payload into typed log records. The constructor leaves validation
 * to StatusResponse. getRecords then walks the payload one record at a time and hands each slice
 * to toRecord, which picks the record class from the log type the caller passes, not from anything
 * in the frame.
 */
package app.sdk.device.core.telemetry.response;

import com.garteren.napi.device.telemetry.exception.CommandProtocolErrorCodeException;
import com.garteren.napi.device.telemetry.exception.InvalidCrcException;

import java.util.Arrays;

import app.rf.link.model.BitField16;
import app.rf.link.model.UInt32;
import app.rf.link.session.ChargeLogRecord;
import app.rf.link.session.FaultLogRecord;
import app.rf.link.session.ImpedanceLogRecord;
import app.rf.link.session.LogArray;
import app.rf.link.session.LogRecord;
import app.rf.link.session.MaintenanceLogRecord;
import app.rf.link.session.MriLogRecord;
import app.rf.link.session.ProgramScheduleLogRecord;
import app.rf.link.session.ProgramUsageLogRecord;
import app.rf.link.session.RatingLogRecord;
import app.rf.link.session.SystemDataLogRecord;

/**
 * A reply frame whose payload is a run of log records of one type, each as its 4-byte record id
 * followed by the record itself, whose byte 4 is its layout version and bytes 6 and 7 its whole
 * length.
 */
public class LogListResponse extends StatusResponse {

    public LogListResponse(byte[] response) throws CommandProtocolErrorCodeException, InvalidCrcException {
        super(response);
    }

    public LogArray<LogRecord> getRecords(int logType, long baseTime) {
        byte[] payload = getPayload();
        LogArray<LogRecord> records = new LogArray<>();
        int offset = 0;
        // Twelve bytes are needed to read a record's id and its length field; a shorter tail at
        // the end is ignored.
        while (offset + 12 <= payload.length) {
            UInt32 recordId = new UInt32(payload[offset], payload[offset + 1], payload[offset + 2], payload[offset + 3]);
            int length = new BitField16(payload[offset + 10], payload[offset + 11]).getValue();
            // The slice starts after the 4-byte id, so the length field at payload bytes 10 and 11
            // is bytes 6 and 7 of raw. Example: at offset 0 with a length of 20, raw is payload
            // bytes 4 to 23, and the next record starts at offset 24.
            byte[] raw = Arrays.copyOfRange(payload, offset + 4, offset + 4 + length);
            // Every record gets the same baseTime; the version is raw byte 4, read unsigned.
            records.add(toRecord(logType, raw, raw[4] & 0xFF, baseTime, recordId));
            offset += 4 + length;
        }
        return records;
    }

    private static LogRecord toRecord(int logType, byte[] raw, int version, long baseTime, UInt32 recordId) {
        switch (logType) {
            case 225:
                return new SystemDataLogRecord(raw, version, baseTime, recordId);
            case 226:
                return new FaultLogRecord(raw, version, baseTime, recordId);
            case 228:
                return new ChargeLogRecord(raw, version, baseTime, recordId);
            case 232:
                return new ProgramUsageLogRecord(raw, version, baseTime, recordId);
            case 233:
                return new MaintenanceLogRecord(raw, version, baseTime, recordId);
            case 234:
                return new ImpedanceLogRecord(raw, version, baseTime, recordId);
            case 235:
                return new ProgramScheduleLogRecord(raw, version, baseTime, recordId);
            case 236:
                return new RatingLogRecord(raw, version, baseTime, recordId);
            // Any log type other than the listed ones, including an unknown one, is parsed as an
            // MriLogRecord.
            default:
                return new MriLogRecord(raw, version, baseTime, recordId);
        }
    }
}
