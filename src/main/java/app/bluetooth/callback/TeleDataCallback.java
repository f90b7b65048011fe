package app.bluetooth.callback;

/**
 * Passes received data to listener.
 */

public interface TeleDataCallback {
    /**
     * @param teleData The data received
     */
    void onTeleData(byte[] teleData);
}
