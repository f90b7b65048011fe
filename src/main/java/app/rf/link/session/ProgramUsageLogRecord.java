/*
 * Decodes one program-usage log payload into typed fields and prints them as JSON-like text. The
 * constructor stores record id, version and base time in LogRecord and then runs parse. Parse lets
 * the base class take the raw bytes first, then walks the payload from getData with one running
 * index, so each field's offset is fixed by the reads before it. The stored version decides
 * whether the trailing block is read.
 */
package app.rf.link.session;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import app.rf.link.model.UInt32;
import java.util.Arrays;

/**
 * Log record whose payload holds one program's settings. It starts with 6 bytes of program and
 * current fields. Then come 4-channel amplitude, pulse-width and period tables, 4 case-electrode
 * bytes and four 32-byte electrode tables. Parsing needs 162 bytes, or 180 when the version is
 * 1. A shorter payload throws ArrayIndexOutOfBoundsException.
 */
public class ProgramUsageLogRecord extends LogRecord {

	/**
	 * Each ByteField wraps one payload byte; parse sizes the arrays here to 4 case-electrode
	 * entries and 32 entries per channel electrode table.
	 */
	private ByteField programId, stimulationStatus, logReason, reservedByte, channelCaseElectrodes[],
					  channel1Electrode[], channel2Electrode[], channel3Electrode[], channel4Electrode[];
	/**
	 * Each BitField16 is built from two consecutive payload bytes, and the three channel arrays
	 * hold 4 entries, one per channel.
	 */
	private BitField16 equivalentCurrent, vhMillis, channelAmplitudes[], channelPulseWidths[], channelPeriods[],
					   timer0BurstOn, timer0BurstOff, timer1BurstOn, timer1BurstOff, timer2BurstOn, timer2BurstOff,
					   timer3BurstOn, timer3BurstOff;

	/**
	 * Parsing runs inside the constructor, so a payload too short for the version makes
	 * construction itself throw.
	 */
	public ProgramUsageLogRecord(byte[] data, int version, long baseTime, UInt32 recordId) {
		super(recordId, version, baseTime);
		parse(data);
	}

	/**
	 * Timer getters return null unless the record's version is 1.
	 */
	public BitField16 getTimer0BurstOff() {
		return timer0BurstOff;
	}

	public BitField16 getTimer0BurstOn() {
		return timer0BurstOn;
	}

	public BitField16 getTimer1BurstOff() {
		return timer1BurstOff;
	}

	public BitField16 getTimer1BurstOn() {
		return timer1BurstOn;
	}

	public BitField16 getTimer2BurstOff() {
		return timer2BurstOff;
	}

	public BitField16 getTimer2BurstOn() {
		return timer2BurstOn;
	}

	public BitField16 getTimer3BurstOff() {
		return timer3BurstOff;
	}

	public BitField16 getTimer3BurstOn() {
		return timer3BurstOn;
	}

	public BitField16 getVhMillis() {
		return vhMillis;
	}

	@Override
	public void parse(byte[] bytes) {

		// Offsets below count from the start of the payload returned by super.getData, not from
		// the start of bytes.
		super.parse(bytes);

		int dataIndex = 0;
		byte[] data = super.getData();

		programId = new ByteField(data[dataIndex++]);
		stimulationStatus = new ByteField(data[dataIndex++]);
		// Java evaluates arguments left to right, so each pair passes the lower-offset byte first:
		// equivalentCurrent takes offsets 2 and 3, and vhMillis takes 4 and 5.
		equivalentCurrent = new BitField16(data[dataIndex++],data[dataIndex++]);
		vhMillis = new BitField16(data[dataIndex++], data[dataIndex++]);

		channelAmplitudes = new BitField16[4];
		for (int i = 0; i < 4; i++) {
			// Channel i's amplitude sits at offsets 6 + 2i and 7 + 2i, so the amplitudes fill 6 to
			// 13. The pulse widths follow at 14 to 21 and the periods at 22 to 29.
			channelAmplitudes[i] = new BitField16(data[dataIndex++],data[dataIndex++]);
		}

		channelPulseWidths = new BitField16[4];
		for (int i = 0; i < 4; i++) {
			channelPulseWidths[i] = new BitField16(data[dataIndex++],data[dataIndex++]);
		}

		channelPeriods = new BitField16[4];
		for (int i = 0; i < 4; i++) {
			channelPeriods[i] = new BitField16(data[dataIndex++],data[dataIndex++]);
		}

		channelCaseElectrodes= new ByteField[4];
		for(int i =0; i<4;i++) {
			// Case-electrode bytes take offsets 30 to 33, one per channel.
			channelCaseElectrodes[i] = new ByteField(data[dataIndex++]);
		}

		// Each electrode table takes 32 bytes: channel 1 uses 34 to 65, channel 2 uses 66 to 97,
		// channel 3 uses 98 to 129 and channel 4 uses 130 to 161.
		channel1Electrode = new ByteField[32];
		for(int i=0;i<32;i++) {
			channel1Electrode[i] = new ByteField(data[dataIndex++]);
		}
		channel2Electrode = new ByteField[32];
		for(int i=0;i<32;i++) {
			channel2Electrode[i] = new ByteField(data[dataIndex++]);
		}

		channel3Electrode = new ByteField[32];
		for(int i=0;i<32;i++) {
			channel3Electrode[i] = new ByteField(data[dataIndex++]);
		}
		channel4Electrode = new ByteField[32];
		for(int i=0;i<32;i++) {
			channel4Electrode[i] = new ByteField(data[dataIndex++]);
		}

		// Log reason and timer burst fields are only present for version 1
		if (getVersion() == 1) {
			// This block starts at offset 162 and holds two single bytes, then four on/off timer
			// pairs of 2 bytes each, ending at 180. For any other version these fields stay
			// null.
			logReason = new ByteField(data[dataIndex++]);
			reservedByte = new ByteField(data[dataIndex++]);
			// Timer n's on value starts at offset 164 + 4n and its off value at 166 + 4n, so timer
			// 3's off value ends at 179.
			timer0BurstOn = new BitField16(data[dataIndex++], data[dataIndex++]);
			timer0BurstOff = new BitField16(data[dataIndex++], data[dataIndex++]);

			timer1BurstOn = new BitField16(data[dataIndex++], data[dataIndex++]);
			timer1BurstOff= new BitField16(data[dataIndex++], data[dataIndex++]);

			timer2BurstOn = new BitField16(data[dataIndex++], data[dataIndex++]);
			timer2BurstOff= new BitField16(data[dataIndex++], data[dataIndex++]);

			timer3BurstOn = new BitField16(data[dataIndex++], data[dataIndex++]);
			timer3BurstOff= new BitField16(data[dataIndex++], data[dataIndex++]);
		}
	}

	/**
	 * The getters return the arrays parse filled, not copies, so a caller's changes to an entry
	 * show up in the record.
	 */
	public ByteField[] getChannel1Electrode() {
		return channel1Electrode;
	}

	public ByteField[] getChannel2Electrode() {
		return channel2Electrode;
	}

	public ByteField[] getChannel3Electrode() {
		return channel3Electrode;
	}

	public ByteField[] getChannel4Electrode() {
		return channel4Electrode;
	}

	public BitField16[] getChannelAmplitudes() {
		return channelAmplitudes;
	}

	public ByteField[] getChannelCaseElectrodes() {
		return channelCaseElectrodes;
	}

	public BitField16[] getChannelPeriods() {
		return channelPeriods;
	}

	public BitField16[] getChannelPulseWidths() {
		return channelPulseWidths;
	}

	public BitField16 getEquivalentCurrent() {
		return equivalentCurrent;
	}

	public ByteField getLogReason() {
		return logReason;
	}

	public ByteField getProgramId() {
		return programId;
	}

	public ByteField getReservedByte() {
		return reservedByte;
	}

	public ByteField getStimulationStatus() {
		return stimulationStatus;
	}

	@Override
	public String toString() {
		// Fields that parse did not set are printed as null, so for any version other than 1 the
		// log reason, reserved byte and timers show null. Values are inserted through their own
		// toString without quoting.
		return "{"
					+ "\"ProgramUsageLogRecord\":" + "{" 
					+ "\"RecordId\":" + getRecordId() 
					+ ", \"TimeStamp\":" + getTimeStamp()
					+ ", \"RecordTimestamp\":" + "\"" + getRecordTimestamp() + "\""
					+ ", \"Revision\":" + getRevision() 
					+ ", \"LogTypeId\":" + getLogTypeId()
					+ ", \"LogType\":" + "\"" + getLogType() + "\""
					+ ", \"LogRecordLength\":" + getLogRecordLength()
					+ ", \"ProgramId\":" + programId
					+ ", \"StimulationStatus\":" + stimulationStatus
					+ ", \"EquivalentCurrent\":" + equivalentCurrent
					+ ", \"VhMillis\":" + vhMillis
					+ ", \"ChannelAmplitudes\":" + Arrays.toString(channelAmplitudes)
					+ ", \"ChannelPulseWidths\":" + Arrays.toString(channelPulseWidths)
					+ ", \"ChannelPeriods\":" + Arrays.toString(channelPeriods)
					+ ", \"ChannelCaseElectrodes\":" + Arrays.toString(channelCaseElectrodes)
					+ ", \"Channel1Electrode\":" + Arrays.toString(channel1Electrode)
					+ ", \"Channel2Electrode\":" + Arrays.toString(channel2Electrode)
					+ ", \"Channel3Electrode\":" + Arrays.toString(channel3Electrode)
					+ ", \"Channel4Electrode\":" + Arrays.toString(channel4Electrode)
					+ ", \"LogReason\":" + logReason
					+ ", \"ReservedByte\":" + reservedByte
					+ ", \"Timer0BurstOn\":" + timer0BurstOn
					+ ", \"Timer0BurstOff\":" + timer0BurstOff
					+ ", \"Timer1BurstOn\":" + timer1BurstOn
					+ ", \"Timer1BurstOff\":" + timer1BurstOff
					+ ", \"Timer2BurstOn\":" + timer2BurstOn
					+ ", \"Timer2BurstOff\":" + timer2BurstOff
					+ ", \"Timer3BurstOn\":" + timer3BurstOn
					+ ", \"Timer3BurstOff\":" + timer3BurstOff
					+ ", \"Crc\":" + getCrc()
					+ "}"
					+ "}";
	}
}
