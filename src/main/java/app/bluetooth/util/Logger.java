/*
 * Thin wrapper around android.util.Log; it holds no state, so callers create a new instance for
 * each call.
 */
package app.bluetooth.util;

import android.util.Log;

public class Logger {

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    public void errorWithException(String tag, String message, Exception exception) {
        Log.e(tag, message, exception);
    }

    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    public void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
