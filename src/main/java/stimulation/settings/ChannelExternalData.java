/*
 * Decodes one channel's 9-byte external record into target pole coordinates, steering version,
 * resolution, configuration index, focus, weave index and mode. The constructor parses the bytes
 * once. getLength reports how many bytes were consumed, and ProgramHostData uses it to step to the
 * next channel's record.
 */
package stimulation.settings;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class ChannelExternalData {

    private int channelNumber;

    private byte[] rawData;

    private int length;

    private BitField16 targetPoleX;

    private int targetPoleY;

    private int steeringVersion;

    private int resolution;

    private ByteField configIndex;

    private BitField16 focus;

    private int weaveIndex;

    private int mode;

    /**
     * Parsing runs inside the constructor. If rawData is null, every field stays null or zero,
     * including length, so a caller that advances by getLength would not move.
     */
    public ChannelExternalData(int channelNumber, byte[] rawData) {
        this.channelNumber = channelNumber;
        this.rawData = rawData;
        parseFields();
    }

    private void parseFields() {

        if (rawData != null) {
            targetPoleX = new BitField16(rawData[0], rawData[1]);

            // Target pole Y is the lower 18 bits of three little-endian bytes;
            // the third byte also holds the steering version and the resolution.
            byte[] poleYBytes = Arrays.copyOfRange(rawData, 2, 5);
            // The three pole bytes are followed by a zero byte to fill a 4-byte int. flip sets the
            // limit to 4, so getInt reads all of them in little-endian order.
            ByteBuffer b = ByteBuffer.allocate(4);
            b.put(poleYBytes);
            b.put((byte) 0);
            ((Buffer) b).flip();
            targetPoleY = b.order(ByteOrder.LITTLE_ENDIAN).getInt();
            // Keeps 18 bits, so only the low two bits of the third byte count. For example, bytes
            // 0x10, 0x27, 0x07 give 0x072710, which masks to 0x32710.
            targetPoleY = targetPoleY & 0x3FFFF;

            // Mask 60 (0x3C) keeps bits 2 to 5 of the third pole byte. For example, 0x07 gives
            // 0x04, which shifts down to version 1.
            steeringVersion = (poleYBytes[2] & 60) >> 2;
            // Mask 192 (0xC0) keeps only bits 6 and 7, and shifting by 6 moves them to the bottom
            // of the result.
            resolution = new ByteField((byte) (poleYBytes[2] & 192)).getShortValue() >> 6;

            configIndex = new ByteField(rawData[5]);

            focus = new BitField16(rawData[6], rawData[7]);

            // Lower 7 bits: weave index, top bit: mode.
            ByteField tmp = new ByteField(rawData[8]);
            int merged = tmp.getShortValue();
            weaveIndex = merged & 127;
            // ~0x7f clears the seven weave bits, so shifting right by 7 leaves the top bit as the
            // mode.
            mode = (merged & ~0x7f) >> 7;
            // Fixed at 9 because bytes 0 to 8 are the only ones read.
            length = 9;
        }
    }

    public int getLength() {
        return length;
    }

    /**
     * Numeric fields are quoted strings, while the BitField16 and ByteField fields are embedded
     * through their own toString.
     */
    @Override
    public String toString() {
        return "{" +
                "\"ChannelExternalHostData\":" +
                "{" +
                "\"ChannelNumber\":\"" + channelNumber + "\"" +
                ", \"TargetPoleX\":" + targetPoleX +
                ", \"TargetPoleY\":\"" + targetPoleY +
                "\", \"SteeringVersion\":\"" + steeringVersion +
                "\", \"Resolution\":\"" + resolution +
                "\", \"ConfigIndex\":" + configIndex +
                ", \"Focus\":" + focus +
                ", \"WeaveIndex\":\"" + weaveIndex +
                "\", \"Mode\":\"" + mode +
                "\"}" +
                "}";
    }
}
