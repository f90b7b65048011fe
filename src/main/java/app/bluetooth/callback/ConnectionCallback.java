package app.bluetooth.callback;

/**
 * Passes local updates about a connection to listener.
 */

public interface ConnectionCallback {
    void onServicesDiscovered();

    /**
     * gattStatus is -99 when the broadcast carried no status extra.
     */
    void onConnectionChanged(boolean connected, int gattStatus);

    void onDescriptorWritten();
}
