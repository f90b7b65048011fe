/*
 * Parses a fixed 30-byte log header at indices 0 to 29. It holds counts and sizes as 16-bit
 * fields, revision and type bytes, and the oldest and newest record ids and timestamps as 32-bit
 * values. It ends with the revision, type and length of the oldest record. Only four fields have
 * getters; the rest appear only in toString.
 */
package app.rf.link.session;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import app.rf.link.model.UInt32;

public class LogHeaderRecord
{
	private BitField16 numRecs;
	private BitField16 recSize;
	private BitField16 recLen;
	private ByteField rev;
	private ByteField typeId;
	private BitField16 maxRecs;
	private UInt32 oldestRecId;
	private UInt32 newestRecId;
	private UInt32 oldestTimeStamp;
	private UInt32 newestTimeStamp;
	private ByteField oldestRev;
	private ByteField oldestTypeId;
	private BitField16 oldestRecLen;
	
	public LogHeaderRecord(byte[] data)
	{
		parse(data);
	}
	
	/**
	 * A null array leaves every field null. An array shorter than 30 bytes throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void parse(byte[] data)
	{
		if(data != null)
		{
			this.numRecs = new BitField16(data[0], data[1]);
			this.recSize = new BitField16(data[2], data[3]);
			this.recLen = new BitField16(data[4], data[5]);
			this.rev = new ByteField(data[6]);
			this.typeId = new ByteField(data[7]);
			this.maxRecs = new BitField16(data[8], data[9]);
			// Each id and timestamp takes four bytes: 10 to 13, 14 to 17, 18 to 21 and 22 to 25.
			this.oldestRecId = new UInt32(data[10],data[11],data[12],data[13]);
			this.newestRecId = new UInt32(data[14],data[15],data[16],data[17]);
			this.oldestTimeStamp = new UInt32(data[18],data[19],data[20],data[21]);
			this.newestTimeStamp = new UInt32(data[22],data[23],data[24],data[25]);
			this.oldestRev = new ByteField(data[26]);
			this.oldestTypeId = new ByteField(data[27]);
			this.oldestRecLen = new BitField16(data[28], data[29]);
		}
	}

	public UInt32 getNewestRecId() 
	{
		return newestRecId;
	}

	public BitField16 getNumRecs() 
	{
		return numRecs;
	}

	public UInt32 getOldestRecId() 
	{
		return oldestRecId;
	}

	public BitField16 getRecLen() 
	{
		return recLen;
	}
	
	/**
	 * Every value is written as a quoted string. Because getValue or getShortValue is called on
	 * each field, a header built from a null array throws NullPointerException here.
	 */
	@Override
	public String toString()
	{
		String result = "{";
		result += "\"NumRecs\":\"" + this.numRecs.getValue();
		result += "\", \"RecSize\":\"" + this.recSize.getValue();
		result += "\", \"RecLen\":\"" + this.recLen.getValue();
		// Byte fields print through getShortValue, while 16-bit and 32-bit fields print through
		// getValue.
		result += "\", \"Rev\":\"" + this.rev.getShortValue();
		result += "\", \"TypeId\":\"" + this.typeId.getShortValue();
		result += "\", \"MaxRecs\":\"" + this.maxRecs.getValue();
		result += "\", \"OldestRecId\":\"" + this.oldestRecId.getValue();
		result += "\", \"NewestRecId\":\"" + this.newestRecId.getValue();
		result += "\", \"OldestTimeStamp\":\"" + this.oldestTimeStamp.getValue();
		result += "\", \"NewestTimeStamp\":\"" + this.newestTimeStamp.getValue();
		result += "\", \"OldestRev\":\"" + this.oldestRev.getShortValue();
		result += "\", \"OldestTypeId\":\"" + this.oldestTypeId.getShortValue();
		result += "\", \"OldestRecLen\":\"" + this.oldestRecLen.getValue();
		result += "\"}";
		return result;
	}
}
