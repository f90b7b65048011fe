package app.bluetooth.callback;

/**
 * Passes the read RSSI value to listener.
 */

public interface RssiCallback {
    /**
     * Receives the RSSI value when reading
     */
    void onRssi(int rssi);
}
