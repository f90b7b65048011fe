/*
 * Splits a fixed seven-byte schedule slot into three single-byte fields and two 16-bit duration
 * fields, and renders them as a JSON-shaped string.
 */
package stimulation.settings;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;

/**
 * One 7-byte schedule slot: slot info, reserved, flags, then the minimum and maximum durations in
 * ten-second steps.
 */
public class ScheduleRecord {

    private ByteField slotInfo;

    private ByteField reserved;

    private ByteField flags;

    private BitField16 minDurTenSecIncrement;

    private BitField16 maxDurTenSecIncrement;

    /**
     * Reads bytes 0 to 6 only: later bytes are ignored, and an array shorter than seven throws
     * ArrayIndexOutOfBoundsException; each duration takes two adjacent bytes, 3 and 4, then 5 and
     * 6.
     */
    public ScheduleRecord(byte[] rawData) {
        slotInfo = new ByteField(rawData[0]);
        reserved = new ByteField(rawData[1]);
        flags = new ByteField(rawData[2]);
        minDurTenSecIncrement = new BitField16(rawData[3], rawData[4]);
        maxDurTenSecIncrement = new BitField16(rawData[5], rawData[6]);
    }

    public ByteField getSlotInfo() {
        return slotInfo;
    }

    public ByteField getReserved() {
        return reserved;
    }

    public ByteField getFlags() {
        return flags;
    }

    /**
     * The value counts ten-second steps, so a stored 6 stands for sixty seconds; the same holds
     * for the maximum.
     */
    public BitField16 getMinDurTenSecIncrement() {
        return minDurTenSecIncrement;
    }

    public BitField16 getMaxDurTenSecIncrement() {
        return maxDurTenSecIncrement;
    }

    @Override
    public String toString() {
        // Each field's value is inserted through its own toString and is not quoted, so the result
        // is JSON only as far as those strings are JSON values.
        return "{\"SlotInfo\":" + slotInfo +
                ", \"Reserved\":" + reserved +
                ", \"Flags\":" + flags +
                ", \"MinDurTenSecIncrement\":" + minDurTenSecIncrement +
                ", \"MaxDurTenSecIncrement\":" + maxDurTenSecIncrement + "}";
    }
}
