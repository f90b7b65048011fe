/*
 * Parses a terminal entry: four single-byte fields (id, input, male and contact count) followed by
 * that many fixed 17-byte ContactDetailRecords. endOffset reports the bytes consumed, which lets
 * DeviceDetailRecord position the next terminal within the bytes it passed in.
 */
package app.rf.link.lead.config.model;

import app.rf.link.model.ByteField;
import java.util.Arrays;

public class TerminalDetailRecord
{
	private byte[] data;
	private ByteField terminalId;
	private ByteField input;
	private ByteField male;
	private ByteField numberOfContacts;
	private ContactDetailRecord[] contactDetailRecords;
	/**
	 * Equals 4 plus 17 per complete contact, or 0 when the data is null or shorter than 4 bytes.
	 */
	private int endOffset;
	
	/**
	 * The constructor is package-private, so only classes in this package can build a terminal
	 * record.
	 */
	TerminalDetailRecord(byte[] data)
	{
		this.data = data;
		parse();
	}
	
	private void parse()
	{
		if(this.data != null && this.data.length >= 4)
		{
			this.terminalId = new ByteField(this.data[0]);
			this.input = new ByteField(this.data[1]);
			this.male = new ByteField(this.data[2]);
			this.numberOfContacts = new ByteField(this.data[3]);
			int offset = 4;
			short numberOfContacts = this.numberOfContacts.getShortValue();
			this.contactDetailRecords = new ContactDetailRecord[numberOfContacts];
			// each contact detail record is a fixed 17-byte block
			for(int i = 0; i < numberOfContacts; i++)
			{
				// The loop stops early when fewer than 17 bytes remain. For example, a count of 3
				// with 40 bytes parses contacts ending at offsets 21 and 38; the third would need
				// 55 bytes, so it keeps 2 contacts and endOffset is 38.
				if(offset + 17 > this.data.length)
				{
					this.contactDetailRecords = Arrays.copyOf(this.contactDetailRecords, i);
					break;
				}
				// The slice is exactly 17 bytes, so bytes past this contact never reach
				// ContactDetailRecord.
				this.contactDetailRecords[i] = new ContactDetailRecord(Arrays.copyOfRange(this.data, offset, offset+17));
				offset += 17;
			}
			this.endOffset = offset;
		}
	}
	
	public ContactDetailRecord[] getContactDetailRecords() 
	{
		return contactDetailRecords;
	}

	public ByteField getInput()
	{
		return input;
	}

	public ByteField getMale() 
	{
		return male;
	}

	public ByteField getNumberOfContacts() 
	{
		return numberOfContacts;
	}
	
	public int getEndOffset()
	{
		return this.endOffset;
	}

	public ByteField getTerminalId() 
	{
		return terminalId;
	}
	
	@Override
	public String toString() 
	{
		String result = "{\"TerminalDetailRecord\":{";
		result += "\"TerminalId\":" + this.terminalId +", ";
		result += "\"IsInput\":" + this.input +", ";
		result += "\"IsMale\":" + this.male + ", ";
		result += "\"NumberOfContacts\":" + this.numberOfContacts + ", ";
		result += "\"ContactDetailRecord\":" + Arrays.toString(this.contactDetailRecords);
		result += "}}";
		return result;
	}
}
