/*
 * Decodes a charge log record. parse first passes the raw bytes to LogRecord.parse, then reads
 * this record's fields from the payload returned by getData. The constructor passes the id,
 * version and base time to super before calling parse. The payload holds three 16-bit values in
 * bytes 0 to 5, a packed status byte at 6 and a reserved byte at 7.
 */
package app.rf.link.session;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import app.rf.link.model.UInt32;

public class ChargeLogRecord extends LogRecord
{
	private BitField16 thermistorValue;
	private BitField16 chargeCurrent;
	private BitField16 batteryVoltage;
	private ByteField chargeStatus;
	private ByteField chargeMgmtState;
	private ByteField reserved;
	
	public ChargeLogRecord(byte[] rawData, int version, long baseTime, UInt32 recordId)
	{
		super(recordId, version, baseTime);
		parse(rawData);
	}
	
	@Override
	public void parse(byte[] rawData) 
	{
		// This must run before getData is read, because the offsets below index into the payload
		// it exposes.
		super.parse(rawData);
		
		byte[] data = this.getData();
		// A null payload leaves every field null. A payload shorter than 8 bytes throws
		// ArrayIndexOutOfBoundsException.
		if(data != null)
		{
			this.thermistorValue = new BitField16(data[0], data[1]);
			this.chargeCurrent = new BitField16(data[2], data[3]);
			this.batteryVoltage = new BitField16(data[4], data[5]);
			// byte 6: low nibble is the charge status, bits 4-6 the management state
			this.chargeStatus = new ByteField((byte)(data[6] & 0x0f));
			// For example, data[6] = 0x35 gives status 5 and management state 3. Bit 7 is dropped,
			// so 0xB5 decodes to the same values.
			this.chargeMgmtState = new ByteField((byte)((data[6] & 0x70) >> 4));
			this.reserved = new ByteField(data[7]);
		}
	}

	public BitField16 getBatteryVoltage() 
	{
		return batteryVoltage;
	}

	public BitField16 getChargeCurrent() 
	{
		return chargeCurrent;
	}

	public ByteField getChargeMgmtState() 
	{
		return chargeMgmtState;
	}

	public ByteField getChargeStatus() 
	{
		return chargeStatus;
	}

	public ByteField getReserved() 
	{
		return reserved;
	}

	public BitField16 getThermistorValue() 
	{
		return thermistorValue;
	}
	
	/**
	 * Prints the base-class header values first, then this record's fields, with the CRC last.
	 */
	@Override
	public String toString()
	{
		String result = "{\"ChargeLogRecord\":{";
		result += "\"RecordId\":" + this.getRecordId() + ", ";
		result += "\"TimeStamp\":" + this.getTimeStamp() + ", ";
		result += "\"RecordTimestamp\":\"" + this.getRecordTimestamp() + "\", ";
		result += "\"Revision\":" + this.getRevision() + ", ";
		result += "\"LogTypeId\":" + this.getLogTypeId() + ", ";
		result += "\"LogType\":\"" + this.getLogType() + "\", ";
		result += "\"LogRecordLength\":" + this.getLogRecordLength() + ", ";
		result += "\"ThermistorValue\":" + this.thermistorValue + ", ";
		result += "\"ChargeCurrent\":" + this.chargeCurrent + ", ";
		result += "\"BatteryVoltage\":" + this.batteryVoltage + ", ";
		result += "\"ChargeStatus\":" + this.chargeStatus + ", ";
		result += "\"ChargeMgmtState\":" + this.chargeMgmtState + ", ";
		result += "\"Reserved\":" + this.reserved + ", ";
		result += "\"Crc\":" + this.getCrc();
		result += "}}";
		return result;
	}	
}
