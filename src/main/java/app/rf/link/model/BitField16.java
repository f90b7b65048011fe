/*
 * Holds two raw bytes as one little-endian unsigned 16-bit field, which can be read as a whole
 * number or bit by bit.
 */
package app.rf.link.model;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("ALL")
public class BitField16 {
    private byte[] bytes;

    public BitField16(byte first, byte second) {
        bytes = new byte[2];
        bytes[0] = first;
        bytes[1] = second;
    }

    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Padding with two zero bytes makes getInt return 0..65535 with no sign, so bytes {0x34, 0x12}
     * give 0x1234 = 4660.
     */
    public int getValue() {
        ByteBuffer valBuffer = ByteBuffer.allocate(4);
        valBuffer.put(bytes);
        valBuffer.put(new byte[] {0,0});
        ((Buffer) valBuffer).flip();

        return valBuffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Bits 0-7 come from the first byte and bits 8-15 from the second, so bit 9 is bit 1 of
     * bytes[1].
     */
    public boolean isBitSet(int bitNum) {
        if(bitNum > 15) return false;

        if(bitNum < 8) {
            return 1 == ((bytes[0] >> bitNum) & 0x1);
        } else {
            return 1 == ((bytes[1] >> (bitNum-8)) & 0x1);
        }
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
