package app.util;

import app.bluetooth.util.Logger;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 Common useful byte - conversions
 */
public class ByteUtils {

    private static final String TAG = "ByteUtils";

    /**
     * Two uppercase digits per byte after "0x", e.g. {0x0A, (byte) 0xFF} gives "0x0AFF"; an empty
     * array gives "0x".
     */
    public static String toHexString(final byte[] bytes) {

        char[] hexChars = new char[bytes.length * 2];

        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        for (int j = 0; j < bytes.length; j++) {
            // Masking turns negative bytes into 0-255, so v >>> 4 stays a valid index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return "0x" + new String(hexChars);

    }

    /**
     * Decodes as UTF-8 and trims; trim also strips trailing NUL padding. order() does not alter
     * the bytes array() returns. Returns "" only when decoding throws.
     */
    public static String toAsciiString(byte[] raw) {

        String processed = "";

        try {
            processed = new String(ByteBuffer.wrap(raw)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .array(), "UTF-8");

            processed = processed.trim();
        } catch (UnsupportedEncodingException e) {
            Logger logger = new Logger();
            logger.error(TAG,"Unsupported data for ascii conversion" + e);
        }

        return processed;
    }

    /**
     * Reverses byte order, keeping digit pairs: "0A1B2C" gives "2C1B0A". Odd length gets a leading
     * zero first: "ABC" becomes "0ABC", giving "BC0A".
     */
    public static String reverseHexString(final String hex){
        char[] corrected;

        String data = hex;

        if (data.length() % 2 == 1){
            data = "0" + data;
        }

        corrected = new char[data.length()];

        for (int j = 0; j < data.length(); j+=2){
            corrected[data.length() - (j + 2)] = data.charAt(j);
            corrected[data.length() - (j + 1)] = data.charAt(j+1);
        }

        return new String(corrected);
    }

    public static UUID toUuid(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // nameUUIDFromBytes hashes the bytes into a version 3 UUID; the UUID does not contain
        // them.
        return UUID.nameUUIDFromBytes(byteBuffer.array());
    }

    /**
     convert 2-chars to byte, result shifted 4 bits
     */
    public static byte[] hexToBytes(String s) {

        // First digit of each pair is the high nibble: "A1" gives 0xA1. Odd length throws on the
        // last charAt.
        int len = s.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }

        return data;
    }

    /**
     set bit in byte array location (index)
     */
    public static byte[] setBitInArray(byte[] bytes, int index) {

        // Bit 0 is the low bit of byte 0; index 10 sets 0x04 in byte 1. Changes and returns the
        // same array; an index past the end changes nothing.
        int whichByte = index / 8;

        if (whichByte > bytes.length - 1) {
            return bytes;
        }

        bytes[whichByte] = (byte) ((1 << (index % 8)) | bytes[whichByte]);

        return bytes;

    }

    /**
     * clear the offset bit in the byte
     */
    public static byte clearBit(byte self, int bitOffset) {
        // Offsets above 7 return the byte unchanged; clearBit(0xFF, 3) gives 0xF7.
        if (bitOffset > 7) {
            // nop
            return self;
        } else {
            return (byte)(self & ~(1 << bitOffset));
        }
    }

    /**
     * set the offset bit in the byte
     */
    public static byte setBit(byte self, int bitOffset) {
        if (bitOffset > 7) {
            // nop
            return self;
        } else {
            return (byte)(self | (1 << bitOffset));
        }
    }
}
