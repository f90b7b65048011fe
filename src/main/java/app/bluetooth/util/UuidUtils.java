/*
 * Turns a full UUID string, or a short UUID, into a java.util.UUID.
 */
package app.bluetooth.util;

import java.util.UUID;

public final class UuidUtils {

    public static UUID parseUuid(String shortUuid) {
        UUID uuid;
        try {
            uuid = UUID.fromString(shortUuid);
        } catch (IllegalArgumentException e) {
            new Logger().info("BluetoothUuidUtils", "Could not create UUID from string. Formatting for short-style.");
            // On failure, the text is put into the Bluetooth base UUID form, so "ABCD" becomes
            // 0000ABCD-0000-1000-8000-00805F9B34FB; if that also fails, the
            // IllegalArgumentException reaches the caller.
            uuid = UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805F9B34FB");
        }

        return uuid;
    }

}
