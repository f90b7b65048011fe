/*
 * Wraps one byte so it can be read as a signed byte, as an unsigned number or bit by bit.
 */
package app.rf.link.model;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("ALL")
public class ByteField {
    private byte value;

    public ByteField(byte input) {
        value = input;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Pairing the byte with a zero high byte in little-endian order gives its unsigned value, so
     * 0xFF reads as 255 instead of -1.
     */
    public short getShortValue() {
        ByteBuffer valBuffer = ByteBuffer.allocate(2);
        valBuffer.put(value);
        valBuffer.put((byte)0);
        ((Buffer) valBuffer).flip();

        return valBuffer.order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    public boolean isBitSet(int bitNum) {
        return (bitNum <= 7) && (1 == ((value >> bitNum) & 0x1));
    }

    @Override
    public String toString() {
        return String.valueOf(getShortValue());
    }
}
