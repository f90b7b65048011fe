package app.rf.protocol;

import android.util.ArrayMap;
import android.util.SparseIntArray;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketHeader {

    //region fields

    private static final ArrayMap<Integer, Integer> timeouts = new ArrayMap<>();
    private static final ArrayMap<Integer, Integer> payloadTypes = new ArrayMap<>();
    private static final SparseIntArray channelIds = new SparseIntArray();

    private ByteField primary;
    private ByteField secondary;
    private BitField16 timeout;

    //endregion

    //region constructor

    private PacketHeader() {
        // Fills the three static tables before fromCode reads them, so the instance must be
        // created before the lookups. Later constructions put the same keys and values again, so
        // the table contents never change.
        initTimeouts();
        initPayloadTypes();
        initChannelIds();
    }

    //endregion

    //region public methods

    public static PacketHeader fromCode(int code) {
        PacketHeader header = new PacketHeader();
        // A code missing from timeouts or payloadTypes gives a null Integer, and unboxing it
        // to int throws NullPointerException. Only codes 0 to 26 are listed.
        int timeout = timeouts.get(code);
        int type = payloadTypes.get(code);
        // Codes not in channelIds give 0 for the secondary field.
        int channelId = channelIds.get(code, 0);

        // Little-endian order puts the low byte of the timeout first. Only bytes[0] and bytes[1] are
        // used, so the two high bytes are dropped. For example, 300 (0x012C) gives 0x2C then 0x01,
        // and 2500 (0x09C4) gives 0xC4 then 0x09. Every listed timeout fits in 16 bits.
        byte[] bytes = ByteBuffer
                .allocate(4)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(timeout)
                .array();
        // The narrowing cast keeps the low 8 bits, so types above 127 become negative bytes. For
        // example, 162 is stored as -94 with the same bit pattern.
        header.setPrimary(new ByteField((byte) type));
        header.setTimeout(new BitField16(bytes[0], bytes[1]));
        header.setSecondary(new ByteField((byte) channelId));

        return header;
    }

    //endregion

    //region private methods

    private static void initPayloadTypes() {
        payloadTypes.put(0, 4);
        payloadTypes.put(1, 4);
        payloadTypes.put(2, 42);
        payloadTypes.put(3, 46);
        payloadTypes.put(4, 60);
        payloadTypes.put(5, 64);
        // Lookup is by key, so putting 7 before 6 has no effect on the result.
        payloadTypes.put(7, 68);
        payloadTypes.put(6, 68);
        payloadTypes.put(8, 68);
        payloadTypes.put(9, 72);
        payloadTypes.put(10, 78);
        payloadTypes.put(11, 80);
        payloadTypes.put(12, 80);
        payloadTypes.put(13, 80);
        payloadTypes.put(14, 104);
        payloadTypes.put(15, 104);
        payloadTypes.put(16, 106);
        payloadTypes.put(17, 110);
        payloadTypes.put(18, 112);
        payloadTypes.put(19, 112);
        payloadTypes.put(20, 162);
        payloadTypes.put(21, 164);
        payloadTypes.put(22, 166);
        payloadTypes.put(23, 168);
        payloadTypes.put(24, 170);
        payloadTypes.put(25, 172);
        payloadTypes.put(26, 24);
    }

    private static void initChannelIds() {
        channelIds.put(1, 1);
        channelIds.put(12, 1);
        channelIds.put(13, 2);
        channelIds.put(15, 1);
        channelIds.put(19, 1);
    }

    private static void initTimeouts() {
        timeouts.put(0, 300);
        timeouts.put(1, 300);
        timeouts.put(2, 50);
        timeouts.put(3, 25);
        timeouts.put(4, 25);
        timeouts.put(5, 25);
        timeouts.put(7, 25);
        timeouts.put(6, 65);
        timeouts.put(8, 25);
        timeouts.put(9, 25);
        timeouts.put(10, 25);
        timeouts.put(11, 25);
        timeouts.put(12, 25);
        timeouts.put(13, 25);
        timeouts.put(14, 200);
        timeouts.put(15, 2500);
        timeouts.put(16, 60);
        timeouts.put(17, 60);
        timeouts.put(18, 112);
        timeouts.put(19, 112);
        timeouts.put(20, 25);
        timeouts.put(21, 25);
        timeouts.put(22, 25);
        timeouts.put(23, 25);
        timeouts.put(24, 25);
        timeouts.put(25, 25);
        timeouts.put(26, 70);
    }

    //endregion

    //region setters and getters

    private void setPrimary(ByteField value) {
        this.primary = value;
    }

    private void setSecondary(ByteField value) {
        this.secondary = value;
    }

    private void setTimeout(BitField16 value) {
        this.timeout = value;
    }

    public ByteField getPrimary() {
        return primary;
    }

    public ByteField getSecondary() {
        return secondary;
    }

    public BitField16 getTimeout() {
        return timeout;
    }

    //endregion
}
