/*
 * Parses a device data page laid out as a 2-byte length, a 2-byte version, a device count byte, a
 * run of variable-length DeviceDetailRecords, and a CRC in the last two bytes. The caller supplies
 * crcValid; this class does not compute a CRC. Each record reports how many bytes it consumed
 * through getEndOffset, and that value moves the read position to the next record.
 */
package app.rf.link.lead.config.model;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import java.util.Arrays;

public class DeviceDataPage
{
	private byte[] data;
	/**
	 * Whether the CRC passed, as decided by the caller.
	 */
	private boolean crcValid;
	private BitField16 pageLength;
	private BitField16 pageVersion;
	private ByteField numberOfStaticDevices;
	private DeviceDetailRecord[] deviceDetailRecords;
	private BitField16 crc;
	
	public DeviceDataPage(byte[] data, boolean crcValid)
	{
		this.data = data;
		this.crcValid = crcValid;
		parse();
	}
	
	private void parse()
	{
		if(this.data != null && this.data.length >= 2)
		{
			this.pageLength = new BitField16(this.data[0], this.data[1]);
			// Arrays of 2 to 4 bytes stop here with only pageLength set. For example, a length of
			// 4 gives 2 >= 2 and returns; a length of 5 continues to read byte 4.
			if(2 >= this.data.length - 2)
			{
				return;
			}
			this.pageVersion = new BitField16(this.data[2], this.data[3]);
			this.numberOfStaticDevices = new ByteField(this.data[4]);
			int offset = 5;
			short numDevices = this.numberOfStaticDevices.getShortValue();
			this.deviceDetailRecords = new DeviceDetailRecord[numDevices];
			for(int i = 0; i < numDevices; i++)
			{
				// Each record receives everything from offset to the end of the page, including
				// the two trailing CRC bytes.
				DeviceDetailRecord record = new DeviceDetailRecord(Arrays.copyOfRange(this.data, offset, this.data.length));
				// An endOffset of 0 means the record had fewer than 58 bytes and did not parse.
				// The array is then trimmed to the i records already stored, so its length can be
				// less than the count byte.
				if(record.getEndOffset() <= 0)
				{
					this.deviceDetailRecords = Arrays.copyOf(this.deviceDetailRecords, i);
					break;
				}
				this.deviceDetailRecords[i] = record;
				offset += record.getEndOffset();
			}
			// The CRC always comes from the last two bytes, wherever the records ended.
			this.crc = new BitField16(this.data[this.data.length-2], this.data[this.data.length-1]);
		}		
	}

	public byte[] getData() 
	{
		return data;
	}

	public BitField16 getCrc() 
	{
		return crc;
	}

	public DeviceDetailRecord[] getDeviceDetailRecords() 
	{
		return deviceDetailRecords;
	}

	public ByteField getNumberOfStaticDevices() 
	{
		return numberOfStaticDevices;
	}

	public BitField16 getPageLength() 
	{
		return pageLength;
	}

	public BitField16 getPageVersion() 
	{
		return pageVersion;
	}

	public boolean isCrcValid() 
	{
		return crcValid;
	}
	
	@Override
	public String toString() 
	{
		String result = "{\"DeviceDataPage\":{";
		result += "\"PageLength\":" + this.pageLength +", ";
		result += "\"PageVersion\":" + this.pageVersion +", ";
		result += "\"NumberOfStaticDevices\":" + this.numberOfStaticDevices +", ";
		result += "\"DeviceDetailRecordArray\":" + Arrays.toString(this.deviceDetailRecords) + ", ";
		result += "\"Crc\":" + this.crc;
		result += "}}";
		return result;
	}
}
