/*
 * Decodes a fault log record. After LogRecord.parse, it walks the payload from getData with a
 * running offset. Fixed fields fill bytes 0 to 39, and sixteen 16-bit mask words fill bytes 40 to
 * 71. A SystemData block follows whose length depends on the record version, so SystemData's
 * getOffset tells where parsing resumes. After it come two 16-bit register values, 32 stack words
 * and two blocks of 156 words each.
 */
package app.rf.link.session;

import app.rf.link.model.BitField16;
import app.rf.link.model.UInt32;
import java.util.Arrays;

public class FaultLogRecord extends LogRecord
{
	private UInt32 totalFaults;
	private BitField16 faultCode;
	private String sourceFileName;
	private BitField16 lineNumber;
	private BitField16[] faultMask;
	private SystemData systemData;
	private BitField16 registerSP;
	private BitField16 registerSR;
	private BitField16[] stack;
	private BitField16[] falconChip1;
	private BitField16[] falconChip2;
	
	public FaultLogRecord(byte[] rawData, int version, long baseTime, UInt32 recordId)
	{
		super(recordId, version, baseTime);
		parse(rawData);
	}

	@Override
	public void parse(byte[] rawData) 
	{
		super.parse(rawData);
		
		byte[] data = this.getData();
		// A null payload leaves all fields null. There is no length check, so a short payload
		// throws ArrayIndexOutOfBoundsException.
		if(data != null)
		{
			// The fixed fields below use absolute indices; offset only takes effect from byte 40
			// onward.
			int offset = 0;
			this.totalFaults = new UInt32(data[0],data[1],data[2],data[3]);
			this.faultCode = new BitField16(data[4],data[5]);
			// Bytes 6 to 37 (32 bytes) are decoded with the platform default charset. trim strips
			// leading and trailing characters up to and including the space, which covers NUL
			// padding.
			this.sourceFileName = new String(Arrays.copyOfRange(data,6, 38)).trim();
			this.lineNumber = new BitField16(data[38],data[39]);//2
			offset = 40;
			this.faultMask = new BitField16[16];//32
			for(int i = 0; i < 16; i++)
			{
				this.faultMask[i] = new BitField16(data[offset], data[offset + 1]);
				offset += 2;
			}
			// SystemData receives the whole payload, starting offset 72 and the version. Its
			// getOffset result is used as an absolute index into data, not as a length.
			this.systemData = new SystemData(data, offset, this.getVersion());
			offset = this.systemData.getOffset();
			this.registerSP = new BitField16(data[offset], data[offset + 1]);//2
			offset += 2;
			this.registerSR = new BitField16(data[offset], data[offset + 1]);//2
			offset += 2;
			// After SystemData ends at position X, the remaining fields need 4 + 64 + 312 + 312 =
			// 692 bytes. The payload must therefore be at least X + 692 bytes long.
			this.stack = new BitField16[32];
			for(int i = 0; i < 32; i++)//64
			{
				this.stack[i] = new BitField16(data[offset], data[offset + 1]);
				offset += 2;
			}
			this.falconChip1 = new BitField16[156];
			for(int i = 0; i < 156; i++)//312
			{
				this.falconChip1[i] = new BitField16(data[offset], data[offset + 1]);
				offset += 2;
			}
			this.falconChip2 = new BitField16[156];
			for(int i = 0; i < 156; i++)//312
			{
				this.falconChip2[i] = new BitField16(data[offset], data[offset + 1]);
				offset += 2;
			}
		}
	}

	public BitField16[] getFalconChip1() 
	{
		return falconChip1;
	}

	public BitField16[] getFalconChip2() 
	{
		return falconChip2;
	}

	public BitField16 getFaultCode() 
	{
		return faultCode;
	}

	public BitField16[] getFaultMask() 
	{
		return faultMask;
	}

	public BitField16 getLineNumber() 
	{
		return lineNumber;
	}

	public BitField16 getRegisterSP() 
	{
		return registerSP;
	}

	public BitField16 getRegisterSR() 
	{
		return registerSR;
	}

	public String getSourceFileName() 
	{
		return sourceFileName;
	}

	public BitField16[] getStack() 
	{
		return stack;
	}

	public SystemData getSystemData() 
	{
		return systemData;
	}

	public UInt32 getTotalFaults() 
	{
		return totalFaults;
	}
	
	/**
	 * Array fields print through Arrays.toString, which makes this output very long for the two
	 * 156-word blocks.
	 */
	@Override
	public String toString()
	{
		String result = "{\"FaultLogRecord\":{";
		result += "\"RecordId\":" + this.getRecordId() + ", ";
		result += "\"TimeStamp\":" + this.getTimeStamp() + ", ";
		result += "\"RecordTimestamp\":\"" + this.getRecordTimestamp() + "\", ";
		result += "\"Revision\":" + this.getRevision() + ", ";
		result += "\"LogTypeId\":" + this.getLogTypeId() + ", ";
		result += "\"LogType\":\"" + this.getLogType() + "\", ";
		result += "\"LogRecordLength\":" + this.getLogRecordLength() + ", ";
		result += "\"TotalFaults\":" + this.totalFaults + ", ";
		result += "\"FaultCode\":" + this.faultCode + ", ";
		result += "\"SourceFileName\":\"" + this.sourceFileName + "\", ";
		result += "\"LineNumber\":" + this.lineNumber + ", ";
		result += "\"FaultMask\":" + Arrays.toString(this.faultMask) + ", ";
		result += "\"SystemData\":" + this.systemData + ", ";
		result += "\"RegisterSP\":" + this.registerSP + ", ";
		result += "\"RegisterSR\":" + this.registerSR + ", ";
		result += "\"Stack\":" + Arrays.toString(this.stack) + ", ";
		result += "\"FalconChip1\":" + Arrays.toString(this.falconChip1) + ", ";
		result += "\"FalconChip2\":" + Arrays.toString(this.falconChip2) + ", ";
		result += "\"Crc\":" + this.getCrc();
		result += "}}";
		return result;
	}
}
