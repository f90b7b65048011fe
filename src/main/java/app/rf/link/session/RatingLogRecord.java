/*
 * Decodes a rating log payload into four single-byte fields, one two-byte field and a 64-entry
 * byte table, and prints them as JSON-like text. The constructor stores id, version and base time
 * in LogRecord and then parses. Parse reads the payload from getData with one running index, so
 * each field's offset follows from the reads before it.
 */
package app.rf.link.session;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import app.rf.link.model.UInt32;
import java.util.Arrays;

/**
 * Log record whose payload is 6 bytes of fixed fields followed by 64 rating bytes. Parsing needs
 * at least 70 bytes, and unlike the program usage record there is no variant by version.
 */
public class RatingLogRecord extends LogRecord {
	private ByteField logReason, pgmSlotNum, flag, ratingType;
	private BitField16 reserved;
	private ByteField ratingData[];

	public RatingLogRecord(byte[] data, int version, long baseTime, UInt32 recordId) {
		super(recordId, version, baseTime);
		parse(data);
	}

	@Override
	public void parse(byte[] bytes) {
		super.parse(bytes);

		int dataIndex = 0;
		byte data[] = super.getData();

		logReason = new ByteField(data[dataIndex++]);
		pgmSlotNum = new ByteField(data[dataIndex++]);
		flag = new ByteField(data[dataIndex++]);
		ratingType = new ByteField(data[dataIndex++]);
		// This two-byte field takes offsets 4 and 5, lower offset first, so the rating table
		// starts at offset 6.
		reserved = new BitField16(data[dataIndex++], data[dataIndex++]);
		ratingData = new ByteField[64];
		// Rating byte i is read from offset 6 + i, so the last one, i = 63, comes from offset 69.
		for (int i = 0; i < 64; i++) {
			ratingData[i] = new ByteField(data[dataIndex++]);
		}
	}

	public ByteField getFlag() {
		return flag;
	}

	public ByteField getLogReason() {
		return logReason;
	}

	public ByteField getPgmSlotNum() {
		return pgmSlotNum;
	}

	public ByteField[] getRatingData() {
		return ratingData;
	}

	public ByteField getRatingType() {
		return ratingType;
	}

	public BitField16 getReserved() {
		return reserved;
	}

	public String toString() {
		return "{"
					+ "\"RatingLogRecord\":" + "{" 
					+ "\"RecordId\":" + getRecordId() 
					+ ", \"TimeStamp\":" + getTimeStamp()
					+ ", \"RecordTimestamp\":" + "\"" + getRecordTimestamp() + "\""
					+ ", \"Revision\":" + getRevision() 
					+ ", \"LogTypeId\":" + getLogTypeId()
					+ ", \"LogType\":" + "\"" + getLogType() + "\""
					+ ", \"LogRecordLength\":" + getLogRecordLength()
					+ ", \"LogReason\":" + logReason
					+ ", \"PgmSlotNum\":" + pgmSlotNum
					+ ", \"Flag\":" + flag
					+ ", \"RatingType\":" + ratingType
					+ ", \"Reserved\":" + reserved
					+ ", \"RatingData\":" + Arrays.toString(ratingData)
					+ ", \"Crc\":" + getCrc()
					+ "}"
					+ "}";
	}
}
