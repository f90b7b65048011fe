/*
 * Callback that receives a single int value through accept.
 */
package app.bluetooth.callback;

public interface IntCallback {
    void accept(int value);
}
