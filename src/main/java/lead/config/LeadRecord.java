/*
 * Decodes a 12-byte lead entry: three offsets stored in thousandths and scaled to floats, a level
 * byte converted to a name by SpinalLevel.nameAt, a 2-byte angle and a 1-byte group number. The
 * offsets differ in width and sign, all little-endian: x is signed 16-bit, y is unsigned 32-bit
 * and z is unsigned 16-bit.
 */
package lead.config;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import app.rf.link.model.UInt32;
import app.rf.protocol.SpinalLevel;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("ALL")
public class LeadRecord {
    private byte[] raw;
    private float xOffset;
    private float yOffset;
    private float zOffset;
    private String vertebralLevel;
    private BitField16 angle;
    private ByteField groupNumber;

    LeadRecord(byte[] raw) {
        this.raw = raw;
        parse();
    }

    private void parse() {
        if (raw != null) {
            ByteBuffer xOffsetBuffer = ByteBuffer.allocate(2);
            byte[] xOffsetByte = new byte[2];
            xOffsetByte[0] = raw[0];
            xOffsetByte[1] = raw[1];
            xOffsetBuffer.put(xOffsetByte);
            ((Buffer) xOffsetBuffer).flip();
            // Read as a signed short, bytes {0x18, 0xFC} give -1000 and so -1.0, while the same
            // bytes read through BitField16 for z give 64536 and so 64.536.
            xOffset = xOffsetBuffer.order(ByteOrder.LITTLE_ENDIAN).getShort()/1000f;
            yOffset = new UInt32(raw[2], raw[3], raw[4], raw[5]).getValue()/1000f;
            zOffset = new BitField16(raw[6], raw[7]).getValue()/1000f;
            vertebralLevel = SpinalLevel.nameAt(new ByteField(raw[8]).getShortValue());
            angle = new BitField16(raw[9], raw[10]);
            groupNumber = new ByteField(raw[11]);
        }
    }

    public BitField16 getAngle() {
        return angle;
    }

    public byte[] getRaw() {
        return raw;
    }

    public ByteField getGroupNumber() {
        return groupNumber;
    }

    @Override
    public String toString() {
        return "{\"XOffsetOfDevice\":" + xOffset +
                ", \"YOffsetOfDevice\":" + yOffset +
                ", \"ZOffsetOfDevice\":" + zOffset +
                ", \"VertebralLevel\": \"" + vertebralLevel +
                "\", \"Angle\":" + angle +
                ", \"GroupNumber\":" + groupNumber +
                "}";
    }
}
