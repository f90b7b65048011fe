/*
 * Parses a stimulator's schedule sync-id record from raw bytes into its mask and a map from
 * schedule number to 16-bit id.
 */
package stimulation.settings;

import android.util.ArrayMap;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;

import java.util.Map;

/**
 * The schedule sync ids of a stimulator. Layout: a mask byte (bit n - 1 for schedule n, schedules
 * 1 to 4), then one 16-bit id for each set bit, in schedule number order.
 */
public class ChannelRecord {

    private ByteField mask;
    private ArrayMap<Integer, BitField16> records = new ArrayMap<>();

    /**
     * rawData needs one byte plus two for each set bit among the four low mask bits; a shorter
     * array throws ArrayIndexOutOfBoundsException.
     */
    public ChannelRecord(byte[] rawData) {
        mask = new ByteField(rawData[0]);
        int offset = 1;
        // Ids are packed with no gaps, so with mask 0b0101 schedule 1 takes bytes 1 and 2, and
        // schedule 3 takes bytes 3 and 4.
        for (int i = 0; i < 4; i++) {
            if (mask.isBitSet(i)) {
                records.put(i + 1, new BitField16(rawData[offset], rawData[offset + 1]));
                offset += 2;
            }
        }
    }

    public ByteField getMask() {
        return mask;
    }

    /**
     * Returns the live map, so a caller that changes it changes this record.
     */
    public Map<Integer, BitField16> getRecords() {
        return records;
    }
}
