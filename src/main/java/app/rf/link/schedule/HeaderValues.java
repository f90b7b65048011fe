/*
 * Bundles one BitField16 of flags with two UInt32 values. It has no setters and only returns the
 * references its constructor received.
 */
package app.rf.link.schedule;

import app.rf.link.model.BitField16;
import app.rf.link.model.UInt32;

public class HeaderValues {
    private BitField16 flags;
    private UInt32 firstValue;
    private UInt32 secondValue;

    public HeaderValues(BitField16 flags, UInt32 firstValue, UInt32 secondValue) {
        this.flags = flags;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public BitField16 getFlags() {
        return flags;
    }

    public UInt32 getFirstValue() {
        return firstValue;
    }

    public UInt32 getSecondValue() {
        return secondValue;
    }
}
