/*
 * Parses a stimulator's program sync-id record into a header pair, two 16-bit flag sets and two
 * maps from program number to RangePair. The constructor reads the fixed first eight bytes, then
 * walks the pairs for flagsB. The offset that walk returns is where the flagsC pairs begin, so the
 * two readPairs calls must stay in this order.
 */
package stimulation.settings;

import android.util.ArrayMap;

import app.rf.link.model.BitField16;

import java.util.Map;

/**
 * The program sync ids of a stimulator. Layout: the current program's pair (4 bytes), the
 * clinician program flags and the patient program flags (2 bytes each), then one pair (4 bytes)
 * for each set flag, clinician programs first, in program number order.
 */
public class DeviceConfig {

    private RangePair header;
    private BitField16 flagsB;
    private BitField16 flagsC;
    private ArrayMap<Integer, RangePair> channels = new ArrayMap<>();
    private ArrayMap<Integer, RangePair> extraChannels = new ArrayMap<>();

    public DeviceConfig(byte[] rawData) {
        header = pairAt(rawData, 0);
        flagsB = new BitField16(rawData[4], rawData[5]);
        flagsC = new BitField16(rawData[6], rawData[7]);
        // With flagsB bits 0 and 1 set, this call stores programs 1 and 2 from bytes 8 and 12 and
        // returns 16, where extraChannels begin.
        int offset = readPairs(rawData, 8, flagsB, channels);
        readPairs(rawData, offset, flagsC, extraChannels);
    }

    private static RangePair pairAt(byte[] data, int offset) {
        return new RangePair(new BitField16(data[offset], data[offset + 1]), new BitField16(data[offset + 2], data[offset + 3]));
    }

    // Program number n is flagged by bit n - 1.
    private static int readPairs(byte[] data, int offset, BitField16 flags, Map<Integer, RangePair> pairs) {
        // Each set bit takes four bytes and the returned offset points past the last one; bits 0
        // and 3 set, starting at 8, store programs 1 and 4 at offsets 8 and 12 and return 16.
        for (int i = 0; i < 16; i++) {
            if (flags.isBitSet(i)) {
                pairs.put(i + 1, pairAt(data, offset));
                offset += 4;
            }
        }
        return offset;
    }

    public RangePair getHeader() {
        return header;
    }

    /**
     * The getters hand out the live maps and fields, so a caller's changes show in this object.
     */
    public Map<Integer, RangePair> getChannels() {
        return channels;
    }

    public Map<Integer, RangePair> getExtraChannels() {
        return extraChannels;
    }

    public BitField16 getFlagsB() {
        return flagsB;
    }

    public BitField16 getFlagsC() {
        return flagsC;
    }
}
