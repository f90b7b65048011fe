/*
 * Sends one byte command over a Bluetooth bridge and blocks the calling thread until a result or
 * error callback arrives or the wait runs out. call() resets the shared result, creates a
 * one-count latch, sends the command and then waits. onResult and onError fill that result and
 * release the latch. setCommand, and optionally setTimeout, must be called before call().
 */
package app.boston.sync;

import android.content.Context;
import android.util.Log;

import com.garteren.nm.comm.ble.handler.exception.BluetoothCommandMalformationException;
import com.garteren.nm.comm.ble.handler.exception.BluetoothException;

import app.ble.manager.BleManager;
import app.bluetooth.bridge.BridgeClient;
import app.bluetooth.bridge.BridgeHandle;
import app.bluetooth.callback.ResultCallback;
import app.rf.link.CommandResponse;
import app.rf.link.model.BitField16;
import app.util.ByteUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SyncTask implements Callable<CommandResponse>, ResultCallback {

    private final String tag = "ACME_THREAD_IMPL_" + SyncTask.class.getSimpleName();
    private byte[] command;
    private BitField16 timeout;
    private BridgeClient commandSender;
    private CountDownLatch latch;
    private CommandResponse result;

    public SyncTask(Context context) {
        commandSender = new BridgeClient(new BridgeHandle(BleManager.getInstance(context)), this);
        result = new CommandResponse();
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        result.setError(((BluetoothException) e).getErrorCode(), e.getMessage());
        latch.countDown();
    }

    @Override
    public void onResult(byte[] response) {
        result.setResponseData(response);
        Log.d(tag, "Sync data received = " + ByteUtils.toHexString(response));
        latch.countDown();
    }

    @Override
    public CommandResponse call() throws BluetoothCommandMalformationException, InterruptedException {

        long timeWait = 0;
        // Starts from a fresh response, so neither the data nor the error of an earlier call
        // carries over.
        result = new CommandResponse();

        // check to see if it is a valid command
        if (command == null) {
            // With no command set, nothing is sent and an empty response is returned.
            return result;
        }

        // A fresh latch per call means each callback releases only the wait of the current call;
        // it must exist before sending, since a callback may arrive at once.
        latch = new CountDownLatch(1);

        commandSender.send(command);

        Log.d(tag, "Sync command sent = " + ByteUtils.toHexString(command));

        if(timeout != null) {
            timeWait = timeout.getValue();
        }

        // Waits for the timeout value plus 5000 ms, so a timeout of 2000 gives 7000 ms. If no
        // callback arrives in time, the result is returned still empty.
        latch.await(timeWait + 5000, TimeUnit.MILLISECONDS);

        return result;
    }

    public void setCommand(byte[] command) {
        this.command = command;
    }

    public void setTimeout(BitField16 timeout) {
        this.timeout = timeout;
    }
}
