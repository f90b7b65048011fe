/*
 * Wraps a BridgeHandle for callers outside the bridge package. The constructor gives the handle's
 * BleManager a forwarding ResultCallback, so errors and result bytes from the manager reach the
 * supplied listener, and send passes commands to the handle's command queue.
 */
package app.bluetooth.bridge;

import com.garteren.nm.comm.ble.handler.exception.BluetoothCommandMalformationException;

import app.bluetooth.callback.ResultCallback;

public class BridgeClient {
    private ResultCallback listener = null;

    private final BridgeHandle connection;

    public BridgeClient(BridgeHandle connection, ResultCallback listener) {
        this.connection = connection;
        this.listener = listener;

        // The forwarder reads the listener field each time it fires, so it uses whatever listener
        // this client holds at that moment.
        this.connection.getBridge().setErrorListener(new ResultCallback() {
            @Override
            public void onError(Throwable error) {
                BridgeClient.this.listener.onError(error);
            }

            @Override
            public void onResult(byte[] result) {
                BridgeClient.this.listener.onResult(result);
            }
        });
    }

    /**
     * Malformation exceptions from the manager's queue reach the caller unchanged.
     */
    public void send(byte[] command) throws BluetoothCommandMalformationException {
        connection.send(command);
    }
}
