/*
 * Static helpers that convert between byte arrays and uppercase hex text, reverse the order of hex
 * digit pairs, and clear one bit in a byte.
 */
package app.bluetooth.util;

public class HexUtils {

    public static String toHexString(byte[] bytes) {
        final char hexArray[] = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // The 0xFF mask turns negative bytes into 0..255; for example, (byte)0xA0 is -96 and
            // becomes 160, giving "A0".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Character-pair swapping method.
     *
     * @param original a String to process
     * @return the String with reversed order of character pairs
     */
    public static String reverseByteOrder(String original) {
        String hex = original;
        // An odd length is padded with a leading zero so the string splits into pairs, for example
        // "ABC" becomes "0ABC".
        if ((hex.length() % 2) == 1) {
            hex = "0" + hex;
        }

        char[] hexChars = new char[hex.length()];

        for (int i = 0; i < hex.length() / 2; i++) {
            char[] temp = new char[2];
            temp[0] = hex.charAt(i * 2);
            temp[1] = hex.charAt((i * 2) + 1);
            // Each pair i is written to the mirrored slot from the end; for "0ABC", "0A" goes to
            // index 2 and "BC" to index 0, giving "BC0A".
            hexChars[hexChars.length - (2 * i) - 2] = temp[0];
            hexChars[hexChars.length - (2 * i) - 1] = temp[1];
        }

        return new String(hexChars);
    }

    /**
     * Expects an even number of hex digits; with an odd count the last pair reads past the end of
     * the string and throws.
     */
    public static byte[] fromHexString(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }

        return data;
    }

    public static byte clearBit(byte number, int bitNumber) {
        // Only bits 0 to 7 are cleared; for example, clearBit(0x0F, 0) gives 0x0E, and a bitNumber
        // of 8 or more returns the byte unchanged.
        if (bitNumber <= 7) {
            return (byte) (number & ~(1 << bitNumber));
        }
        return number;
    }
}
