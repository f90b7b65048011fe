/*
 * Decodes a block of system status fields from a byte array, starting at a given index and moving
 * a cursor forward as it reads. Both constructors set the cursor and call readFields. Afterwards
 * the cursor holds the first index past the block, which package code reads through getOffset. The
 * version decides how much is consumed: 34 bytes for most versions, 38 for version 6 and 46 for
 * version 7. Fields the version does not cover stay null, and toString prints them as null.
 */
package app.rf.link.session;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import app.rf.link.model.UInt32;

public class SystemData {

	/**
	 * Read cursor: it holds the start index before readFields, and the index just past the last
	 * field read afterwards.
	 */
	private int offset;
	private BitField16 batteryVoltage, batteryState, highVoltage, thermistorValue, totalResetCounter, 
					  magnetResetCounter, commandReset, deepHibernationStateCount, 
					  hibernationStateCount, totalResetsMRICounter, totalEnterMRICounter; 
	private UInt32 fullStateTotalTime, okStateTotalTime, lowStateTotalTime, hibernationStateTotalTime;
	private ByteField logReason, scheduleNumber, scheduleRecordIndex, syncIsRequiredFlag;
	private UInt32 prgScheduleTimeRemaining;

	public SystemData(byte[] data, int index, int version) {
		offset = index;
		readFields(data,version);
	}

	private void readFields(byte[] data, int version) {

		// A null array leaves every field null and the cursor at its start value instead of
		// throwing.
		if (data != null) {
			// Nine two-byte fields fill the first 18 bytes, each passed lower offset first. The
			// cursor moves by 2 after each field, so the next read starts right after it.
			batteryVoltage = new BitField16(data[offset], data[offset + 1]); offset += 2;
			batteryState = new BitField16(data[offset], data[offset + 1]); offset += 2;
			highVoltage = new BitField16(data[offset], data[offset + 1]); offset += 2;
			thermistorValue = new BitField16(data[offset], data[offset + 1]); offset += 2;
			totalResetCounter = new BitField16(data[offset], data[offset + 1]); offset += 2;
			magnetResetCounter = new BitField16(data[offset], data[offset + 1]); offset += 2;
			commandReset = new BitField16(data[offset], data[offset + 1]); offset += 2;
			deepHibernationStateCount = new BitField16(data[offset], data[offset + 1]); offset += 2;
			hibernationStateCount = new BitField16(data[offset], data[offset + 1]); offset += 2;

			// Four 4-byte counters follow at relative offsets 18 to 33, read in this order rather
			// than declaration order, and end the 34-byte base block.
			hibernationStateTotalTime = new UInt32(data[offset], data[offset + 1], data[offset + 2], data[offset + 3]); offset += 4;
			lowStateTotalTime = new UInt32(data[offset], data[offset + 1], data[offset + 2],data[offset + 3]); offset += 4;
			okStateTotalTime = new UInt32(data[offset], data[offset + 1], data[offset + 2],	data[offset + 3]); offset += 4;
			fullStateTotalTime = new UInt32(data[offset], data[offset + 1], data[offset + 2], data[offset + 3]); offset += 4;

			// MRI counters are present for versions 6 and 7, schedule fields only for version 7
			if (version == 6 || version == 7) {
				// These two counters occupy relative offsets 34 to 37.
				totalResetsMRICounter = new BitField16(data[offset], data[offset + 1]); offset += 2;
				totalEnterMRICounter = new BitField16(data[offset], data[offset + 1]); offset += 2;
			}
			if(version == 7) {
				// Version 7 adds 8 bytes after the MRI counters: four single bytes at relative
				// offsets 38 to 41, then a 4-byte value at 42 to 45.
				logReason = new ByteField(data[offset]); offset += 1;
				scheduleNumber = new ByteField(data[offset]); offset += 1;
				scheduleRecordIndex= new ByteField(data[offset]); offset += 1;
				syncIsRequiredFlag= new ByteField(data[offset]); offset += 1;
				prgScheduleTimeRemaining = new UInt32(data[offset], data[offset + 1], data[offset + 2], data[offset + 3]); offset += 4;
			}
		}
	}


	public BitField16 getBatteryState() {
		return batteryState;
	}

	public BitField16 getBatteryVoltage() {
		return batteryVoltage;
	}

	public BitField16 getCommandReset() {
		return commandReset;
	}

	public BitField16 getDeepHibernationStateCount() {
		return deepHibernationStateCount;
	}

	public UInt32 getFullStateTotalTime() {
		return fullStateTotalTime;
	}

	public BitField16 getHibernationStateCount() {
		return hibernationStateCount;
	}

	public UInt32 getHibernationStateTotalTime() {
		return hibernationStateTotalTime;
	}

	public BitField16 getHighVoltage() {
		return highVoltage;
	}

	public ByteField getLogReason() {
		return logReason;
	}

	public UInt32 getLowStateTotalTime() {
		return lowStateTotalTime;
	}

	public BitField16 getMagnetResetCounter() {
		return magnetResetCounter;
	}

	public UInt32 getOkStateTotalTime() {
		return okStateTotalTime;
	}

	/**
	 * Example: built with index 10 and version 6, the cursor ends at 10 + 38 = 48, where a caller
	 * can continue reading.
	 */
	int getOffset() {
		return offset;
	}

	public UInt32 getPrgScheduleTimeRemaining() {
		return prgScheduleTimeRemaining;
	}

	public ByteField getScheduleNumber() {
		return scheduleNumber;
	}

	public ByteField getScheduleRecordIndex() {
		return scheduleRecordIndex;
	}

	public ByteField getSyncIsRequiredFlag() {
		return syncIsRequiredFlag;
	}

	public BitField16 getThermistorValue() {
		return thermistorValue;
	}

	public BitField16 getTotalEnterMRICounter() {
		return totalEnterMRICounter;
	}

	public BitField16 getTotalResetCounter() {
		return totalResetCounter;
	}

	public String toString() {
		return "{" 
					+ "\"BatteryVoltage\":" + batteryVoltage
					+ ", \"BatteryState\":" + batteryState
					+ ", \"HighVoltage\":" + highVoltage
					+ ", \"ThermistorValue\":" + thermistorValue
					+ ", \"TotalResetCounter\":" + totalResetCounter
					+ ", \"MagnetResetCounter\":" + magnetResetCounter
					+ ", \"CommandReset\":" + commandReset
					+ ", \"DeepHibernationStateCount\":" + deepHibernationStateCount
					+ ", \"HibernationStateCount\":" + hibernationStateCount
					+ ", \"HibernationStateTotalTime\":" + hibernationStateTotalTime
					+ ", \"LowStateTotalTime\":" + lowStateTotalTime
					+ ", \"OkStateTotalTime\":" + okStateTotalTime
					+ ", \"FullStateTotalTime\":" + fullStateTotalTime
					+ ", \"TotalResetsMRICounter\":" + totalResetsMRICounter
					+ ", \"TotalEnterMRICounter\":" + totalEnterMRICounter
					+ ", \"LogReason\":" + logReason
					+ ", \"ScheduleNumber\":" + scheduleNumber
					+ ", \"ScheduleRecordIndex\":" + scheduleRecordIndex
					+ ", \"SyncIsRequiredFlag\":" + syncIsRequiredFlag
					+ ", \"PrgScheduleTimeRemaining\":" + prgScheduleTimeRemaining
					+ "}";
				
	}

	public BitField16 getTotalResetsMRICounter() {
		return totalResetsMRICounter;
	}

	/**
	 * Same as the three-argument constructor with an index of 0, so offsets are relative to the
	 * start of the array.
	 */
	public SystemData(byte[] data, int version) {
		offset = 0;
		readFields(data, version);
	}
}
