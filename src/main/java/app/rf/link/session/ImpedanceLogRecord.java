/*
 * Decodes an impedance log record from the payload left by LogRecord.parse. The payload holds a
 * requester type byte, a program id byte, a 32-bit electrode mask, and then 32 16-bit results.
 */
package app.rf.link.session;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import app.rf.link.model.UInt32;
import java.util.Arrays;

public class ImpedanceLogRecord extends LogRecord
{
	private ByteField requesterType;
	private ByteField currentProgramId;
	private UInt32 electrodeMask;
	private BitField16[] impedanceResult;
	
	public ImpedanceLogRecord(byte[] rawData, int version, long baseTime, UInt32 recordId)
	{
		super(recordId, version, baseTime);
		parse(rawData);
	}
	
	@Override
	public void parse(byte[] rawData) 
	{
		super.parse(rawData);
		
		byte[] data = this.getData();
		// 70 = 1 + 1 + 4 + 32 × 2. A shorter or null payload leaves this class's fields null
		// without throwing.
		if(data != null && data.length >= 70)
		{
			this.requesterType = new ByteField(data[0]);
			this.currentProgramId = new ByteField(data[1]);
			this.electrodeMask = new UInt32(data[2],data[3],data[4],data[5]);
			int offset =6;
			this.impedanceResult = new BitField16[32];
			for(int i = 0; i < 32; i++)
			{
				// Result i occupies bytes 6 + 2i and 7 + 2i; for example, result 31 sits at bytes
				// 68 and 69.
				this.impedanceResult[i] = new BitField16(data[offset], data[offset+1]);
				offset+=2;
			}
		}
	}
	
	public ByteField getCurrentProgramId()
	{
		return this.currentProgramId;
	}
	
	public UInt32 getElectrodeMask()
	{
		return this.electrodeMask;
	}
	
	public BitField16[] getImpedanceResult()
	{
		return this.impedanceResult;
	}
	
	public ByteField getRequesterType()
	{
		return this.requesterType;
	}
	
	/**
	 * A record whose payload failed the length check prints null for its own fields.
	 */
	@Override
	public String toString()
	{
		String result = "{\"ImpedanceLogRecord\":{";
		result += "\"RecordId\":" + this.getRecordId() + ", ";
		result += "\"TimeStamp\":" + this.getTimeStamp() + ", ";
		result += "\"RecordTimestamp\":\"" + this.getRecordTimestamp() + "\", ";
		result += "\"Revision\":" + this.getRevision() + ", ";
		result += "\"LogTypeId\":" + this.getLogTypeId() + ", ";
		result += "\"LogType\":\"" + this.getLogType() + "\", ";
		result += "\"LogRecordLength\":" + this.getLogRecordLength() + ", ";
		result += "\"RequesterType\":" + this.requesterType + ", ";
		result += "\"CurrentProgramId\":" + this.currentProgramId + ", ";
		result += "\"ElectrodeMask\":" + this.electrodeMask + ", ";
		result += "\"ImpedanceResult\":" + Arrays.toString(this.impedanceResult) + ", ";
		result += "\"Crc\":" + this.getCrc();
		result += "}}";
		return result;
	}
}
