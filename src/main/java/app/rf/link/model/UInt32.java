/*
 * Stores four bytes as a little-endian unsigned 32-bit number, built either from raw bytes or from
 * a long. It reads the number back as a long, so values above Integer.MAX_VALUE stay positive.
 */
package app.rf.link.model;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("ALL")
public class UInt32 {
    private byte[] bytes;

    public UInt32(byte first, byte second, byte third, byte fourth) {
        bytes = new byte[4];
        bytes[0] = first;
        bytes[1] = second;
        bytes[2] = third;
        bytes[3] = fourth;
    }

    public UInt32(long value){
        // Values above the unsigned 32-bit maximum are clamped to 0xFFFFFFFF, and then the low
        // four little-endian bytes are kept, so 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
        if(value > 0xFFFFFFFFL) value = 0xFFFFFFFFL;
        byte[] inputByte = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array();
        bytes = new byte[4];
        bytes[0] = inputByte[0];
        bytes[1] = inputByte[1];
        bytes[2] = inputByte[2];
        bytes[3] = inputByte[3];
    }

    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Padding with four zero bytes keeps the long in the range 0..4294967295.
     */
    public long getValue() {
        ByteBuffer valBuffer = ByteBuffer.allocate(8);
        valBuffer.put(bytes);
        valBuffer.put(new byte[] {0,0,0,0});
        ((Buffer) valBuffer).flip();

        return valBuffer.order(ByteOrder.LITTLE_ENDIAN).getLong();
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
