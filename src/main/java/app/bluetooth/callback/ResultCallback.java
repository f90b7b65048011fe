/*
 * Receives either a Throwable on failure or the bytes of a result.
 */
package app.bluetooth.callback;

public interface ResultCallback {
    void onError(Throwable error);

    void onResult(byte[] result);
}
