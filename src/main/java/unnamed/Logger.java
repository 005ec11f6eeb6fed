/*
 * Static helpers that write a message to Logcat under one tag at verbose, debug, info or warn
 * level; the private constructor blocks instances.
 */
package unnamed;

import android.util.Log;

/**
 * Writes to Logcat under one tag.
 */
public final class Logger {

    private static final String TAG = "GKHindi";

    private Logger() {
    }

    public static void log(String message) {
        Log.v(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
