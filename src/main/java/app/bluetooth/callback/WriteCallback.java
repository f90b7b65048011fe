/*
 * Receives the bytes reported back after a write has completed.
 */
package app.bluetooth.callback;

public interface WriteCallback {

    void onDataWritten(byte[] data);

}
