/*
 * Parses one device entry: a fixed 58-byte header (id, three ASCII text fields, type, a 16-bit
 * spacing value and a terminal count), followed by variable-length TerminalDetailRecords. The
 * caller passes the rest of the page rather than this record alone, so parse tracks its own end in
 * endOffset. DeviceDataPage uses that value to step to the next device. With fewer than 58 bytes,
 * every field stays null and endOffset stays 0.
 */
package app.rf.link.lead.config.model;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import app.util.ByteUtils;
import java.util.Arrays;

public class DeviceDetailRecord
{
	private byte[] data;
	private ByteField deviceId;
	private String deviceModel;
	private String deviceDescription;
	private String manufacturer;
	private ByteField deviceType;
	private BitField16 contactToContactDistance;
	private ByteField numberOfTerminals;
	private TerminalDetailRecord[] terminalDetailRecords;
	/**
	 * Bytes consumed by this record: 58 plus each parsed terminal's endOffset. It stays 0 when the
	 * header did not parse.
	 */
	private int endOffset;
	
	public DeviceDetailRecord(byte[] data)
	{
		this.data = data;
		parse();
	}
	
	private void parse()
	{
		if(this.data != null && this.data.length >= 58)
		{
			this.deviceId = new ByteField(this.data[0]);
			// The text fields span bytes 1 to 15 (15 bytes), 16 to 45 (30 bytes) and 46 to 53 (8
			// bytes).
			this.deviceModel = ByteUtils.toAsciiString(Arrays.copyOfRange(this.data, 1, 16));	
			this.deviceDescription = ByteUtils.toAsciiString(Arrays.copyOfRange(this.data, 16, 46));	
			this.manufacturer = ByteUtils.toAsciiString(Arrays.copyOfRange(this.data, 46, 54));
			this.deviceType = new ByteField(this.data[54]);
			this.contactToContactDistance = new BitField16(this.data[55], this.data[56]);
			this.numberOfTerminals = new ByteField(this.data[57]);
			int offset = 58;
			short numTerminals = this.numberOfTerminals.getShortValue();
			this.terminalDetailRecords = new TerminalDetailRecord[numTerminals];
			for(int i = 0; i < numTerminals; i++)
			{
				// A terminal needs at least its 4-byte header. If fewer bytes remain, the array is
				// trimmed to the i terminals already parsed.
				if(offset + 4 > this.data.length)
				{
					this.terminalDetailRecords = Arrays.copyOf(this.terminalDetailRecords, i);
					break;
				}
				// Each terminal receives all bytes from offset onward and reports how many it
				// used.
				this.terminalDetailRecords[i] = new TerminalDetailRecord(Arrays.copyOfRange(this.data, offset, this.data.length));
				// For example, a terminal with 2 contacts uses 4 + 2 × 17 = 38 bytes, so the first
				// one moves offset from 58 to 96.
				offset += this.terminalDetailRecords[i].getEndOffset();
			}
			// When terminals are trimmed, endOffset counts only the terminals that were parsed.
			this.endOffset = offset;
		}
	}
	
	public BitField16 getContactToContactDistance() 
	{
		return contactToContactDistance;
	}

	public String getDeviceDescription() 
	{
		return deviceDescription;
	}

	public ByteField getDeviceId() 
	{
		return deviceId;
	}

	public String getDeviceModel() 
	{
		return deviceModel;
	}

	public ByteField getDeviceType() 
	{
		return deviceType;
	}

	public String getManufacturer() 
	{
		return manufacturer;
	}

	public ByteField getNumberOfTerminals() 
	{
		return numberOfTerminals;
	}
	
	public int getEndOffset()
	{
		return this.endOffset;
	}
	
	public TerminalDetailRecord[] getTerminalDetailRecords()
	{
		return this.terminalDetailRecords;
	}
	
	@Override
	public String toString() 
	{
		String result = "{\"DeviceDetailRecord\":{";
		result += "\"DeviceId\":" + this.deviceId +", ";
		result += "\"DeviceModel\":\"" + this.deviceModel + "\", ";
		result += "\"DeviceDescription\":\"" + this.deviceDescription + "\", ";
		result += "\"Manufacturer\":\"" + this.manufacturer + "\", ";
		result += "\"DeviceType\":" + this.deviceType +", ";
		result += "\"ContactToContactDistance\":" + this.contactToContactDistance + ", ";
		result += "\"NumberOfTerminals\":" + this.numberOfTerminals + ", ";
		result += "\"TerminalDetailRecordArray\":" + Arrays.toString(this.terminalDetailRecords);
		result += "}}";
		return result;
	}
}
