/*
 * On the main thread, post runs the runnable before it returns; from any other thread it queues
 * the runnable on one shared main-looper Handler, where runs keep their posting order.
 */
package app.ble.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs Bluetooth work on the main thread: at once when called there, otherwise posted to it.
 */
public class PairingResult {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
