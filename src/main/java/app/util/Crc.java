/*
 * Computes and checks the 16-bit checksum that ends each reply frame.
 */
package app.util;

/**
 * 16-bit CRC (CCITT polynomial 0x1021, start value 0xFFFF) over a frame. The text holds the low
 * byte first, the order the frames carry every 16-bit field in.
 */
public final class Crc {

    private Crc() {
    }

    public static int compute(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            // Each byte enters the high half and is shifted out from its top bit down. Bits pushed
            // above bit 15 never reach the low 16 bits, so only the final mask is needed. With a
            // length of 0, the start value 0xFFFF is returned.
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    /**
     * Whether the frame's last two bytes, low byte first, hold the checksum of the bytes before
     * them. The frame needs at least those two bytes.
     */
    public static boolean matches(byte[] frame) {
        int end = frame.length - 2;
        return compute(frame, end) == ((frame[end] & 0xFF) | (frame[end + 1] & 0xFF) << 8);
    }

    public static String checksum(byte[] data) {
        int crc = compute(data, data.length);
        // Example: a CRC of 0x1234 gives "3412".
        return String.format("%02X%02X", crc & 0xFF, crc >>> 8);
    }
}
