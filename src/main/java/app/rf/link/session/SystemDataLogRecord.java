/*
 * Wraps a SystemData block as a log record. The constructor stores id, version and base time in
 * LogRecord, then parse decodes the payload into one SystemData, which getSystemData returns and
 * toString nests in its JSON-like output.
 */
package app.rf.link.session;

import app.rf.link.model.UInt32;

public class SystemDataLogRecord extends LogRecord {

	private SystemData systemData;

	public SystemDataLogRecord(byte[] data, int version, long baseTime, UInt32 recordId) {
		super(recordId, version, baseTime);
		parse(data);
	}

	@Override
	public void parse(byte[] bytes) {
		super.parse(bytes);

		byte[] data = super.getData();

		// A null payload leaves systemData null, so the getter returns null and toString prints
		// null.
		if (data != null) {
			// The record version is passed as the SystemData version, so it picks the 34-, 38- or
			// 46-byte layout.
			systemData = new SystemData(data, super.getVersion());
		}
	}

	public SystemData getSystemData() {
		return systemData;
	}

	@Override
	public String toString() {
		return "{"
					+ "\"SystemDataLogRecord\":" + "{" 
					+ "\"RecordId\":" + getRecordId() 
					+ ", \"TimeStamp\":" + getTimeStamp()
					+ ", \"RecordTimestamp\":" + "\"" + getRecordTimestamp() + "\""
					+ ", \"Revision\":" + getRevision() 
					+ ", \"LogTypeId\":" + getLogTypeId()
					+ ", \"LogType\":" + "\"" + getLogType() + "\""
					+ ", \"LogRecordLength\":" + getLogRecordLength()
					+ ", \"SystemData\":" + systemData
					+ "}"
					+ "}";
	}
}
