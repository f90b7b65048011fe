package app.util;

import android.util.Log;

/**
 Logs to Android's logger
 */
public class AndroidLogger {

    public AndroidLogger() {

    }

    /**
     * Passes tag and message straight to android.util.Log.
     */
    public void debug(final String tag, final String message) {
        Log.d(tag, message);
    }

    public void error(final String tag, final String message) {
        Log.e(tag, message);
    }

}
