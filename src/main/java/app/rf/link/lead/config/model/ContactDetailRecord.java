/*
 * Decodes one fixed 17-byte contact block, reading indices 0 through 16 of the array it is given.
 * TerminalDetailRecord slices exactly 17 bytes before constructing it. Parsing runs once in the
 * constructor, so the getters return values fixed at construction.
 */
package app.rf.link.lead.config.model;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import java.util.Arrays;

public class ContactDetailRecord
{
	private byte[] data;
	private ByteField contactId;	
	private ByteField contactIndexId;
	private BitField16 length;
	private BitField16 width;
	private byte[] offset;
	private BitField16 chargeCurrentPerPhase;
	private ByteField wiredContactId;	
	
	public ContactDetailRecord(byte[] data)
	{
		this.data = data;
		parse();
	}
	
	/**
	 * A null array leaves every field null. An array shorter than 17 bytes throws
	 * ArrayIndexOutOfBoundsException at the first missing index.
	 */
	private void parse()
	{
		if(this.data != null)
		{
			this.contactId = new ByteField(this.data[0]);
			this.contactIndexId = new ByteField(this.data[1]);
			this.length = new BitField16(this.data[2], this.data[3]);
			this.width = new BitField16(this.data[4], this.data[5]);
			// Bytes 6 through 13 are kept as a raw 8-byte copy rather than split into fields.
			this.offset = Arrays.copyOfRange(this.data, 6, 14);
			this.chargeCurrentPerPhase = new BitField16(this.data[14], this.data[15]);
			this.wiredContactId = new ByteField(this.data[16]);
		}
	}
	
	public BitField16 getChargeCurrentPerPhase() 
	{
		return chargeCurrentPerPhase;
	}

	public ByteField getContactId() 
	{
		return contactId;
	}

	public ByteField getContactIndexId() 
	{
		return contactIndexId;
	}

	public BitField16 getLength() 
	{
		return length;
	}

	/**
	 * Returns the internal array itself, so a caller's changes to it are visible in this record.
	 */
	public byte[] getOffset() 
	{
		return offset;
	}

	public BitField16 getWidth() 
	{
		return width;
	}

	public ByteField getWiredContactId() 
	{
		return wiredContactId;
	}
	
	/**
	 * Builds JSON-shaped text; each field's value comes from its own toString, and a null field
	 * prints as null.
	 */
	@Override
	public String toString() 
	{
		String result = "{\"ContactDetailRecord\":{";
		result += "\"ContactId\":" + this.contactId +", ";
		result += "\"ContactIndexId\":" + this.contactIndexId +", ";
		result += "\"Length\":" + this.length + ", ";
		result += "\"Width\":" + this.width + ", ";
		result += "\"Offset\":" + Arrays.toString(this.offset) + ", ";
		result += "\"ChargeCurrentPerPhase\":" + this.chargeCurrentPerPhase + ", ";
		result += "\"WiredContactId\":" + this.wiredContactId;
		result += "}}";
		return result;
	}
}
