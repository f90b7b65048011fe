/*
 * Packs a 3-bit type and a 21-bit value into three little-endian bytes, or splits such bytes back
 * into those two parts. Each constructor fills in the side it was not given, so type, value and
 * data agree after construction.
 */
package app.rf.link.model;

import app.rf.protocol.KnownTypes;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("ALL")
public class PackedRecord {
    private int type;
    private byte[] data;
    private int value;

    public PackedRecord(byte byte0, byte byte1, byte byte2){
        data = new byte[3];
        data[0] = byte0;
        data[1] = byte1;
        data[2] = byte2;

        decode();
    }

    public PackedRecord(int inType, int value){
        type = inType;

        //maxium size = 0x1FFFFF as the first 3 bits are part of the type of data
        this.value = value & 0x1FFFFF;

        encode();
    }

    /**
     * Returns the type unchanged if KnownTypes.getAll lists it and 0xFF otherwise, so every
     * decoded type outside that list reads as 0xFF.
     */
    private int findKnownType(int type) {
        for(Integer number : KnownTypes.getAll()) {
            if(number == type) return number;
        }
        return 0xFF;
    }

    private void decode(){
        int rawValue;

        ByteBuffer valBuffer = ByteBuffer.allocate(4);
        valBuffer.put(data);
        valBuffer.put((byte)0);
        ((Buffer) valBuffer).flip();

        rawValue = valBuffer.order(ByteOrder.LITTLE_ENDIAN).getInt();

        // Bits 21-23 of the 24-bit word hold the type and bits 0-20 the value, so bytes {0x05,
        // 0x00, 0x40} give word 0x400005, type 2 and value 5.
        int enumValue = (rawValue & 0xE00000) >> 21;
        type = findKnownType(enumValue);
        value = rawValue & 0x1FFFFF;
    }

    private void encode(){
        int rawValue;

        rawValue = (type << 21) | value;

        // The int is written little-endian and only its three low bytes are kept, which is the
        // layout decode reads.
        byte[] inputBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(rawValue).array();

        data = new byte[] {inputBytes[0],inputBytes[1],inputBytes[2]};
    }


    public  int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    public int getValue(){
        return value;
    }

    /**
     * Rebuilds the 24-bit word from data with a zero top byte, so the result is never negative.
     */
    public int getRaw(){
        ByteBuffer valBuffer = ByteBuffer.allocate(4);
        valBuffer.put(data);
        valBuffer.put((byte)0);
        ((Buffer) valBuffer).flip();

        return valBuffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    @Override
    public String toString() {
        return String.valueOf(getRaw());
    }
}
