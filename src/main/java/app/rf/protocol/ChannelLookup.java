/*
 * Maps four channel numbers, 0 to 3, to fixed BitField16 byte pairs that are built once at class
 * load; findEntry is a read-only lookup over that table.
 */
package app.rf.protocol;

import android.util.ArrayMap;

import app.rf.link.model.BitField16;

public class ChannelLookup {

    //region fields

    private static final ArrayMap<Integer, BitField16> entries = new ArrayMap<>();

    //endregion

    //region static initializer

    static {
        entries.put(2, new BitField16((byte) 1, (byte) 7));
        entries.put(0, new BitField16((byte) 2, (byte) 7));
        entries.put(1, new BitField16((byte) 6, (byte) 1));
        entries.put(3, new BitField16((byte) 6, (byte) 0));
    }

    //endregion

    //region public methods

    public static BitField16 findEntry(int channel) {
        // Any channel outside 0 to 3 is absent from the map, so the result is null.
        return entries.get(channel);
    }

    //endregion
}
