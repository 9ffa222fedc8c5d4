/*
 * Sends messages to android.util.Log at error, info, debug, verbose or warning level under the
 * fixed tag below, except the two calls that take a tag of their own. One static flag, switched by
 * enable and disable, gates every call. The calls with a boolean parameter also write when that
 * argument is true. Several methods write identically at the same level, so callers may use any of
 * them.
 */
package app.util;

import android.util.Log;

/**
 * App-wide logger. Nothing is written while disabled, except the calls whose flag asks for it.
 */
public class Logger2 {

    private static final String TAG = "Logger2";

    /**
     * Starts false, so nothing is written until enable is called, except by calls whose boolean
     * argument is true.
     */
    private static boolean enabled = false;

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static void e(String msg) {
        if (enabled) Log.e(TAG, msg);
    }

    public static void error(String msg) {
        if (enabled) Log.e(TAG, msg);
    }

    public static void log(String msg) {
        if (enabled) Log.d(TAG, msg);
    }

    public static void info(String msg) {
        if (enabled) Log.i(TAG, msg);
    }

    public static void info(String label, String msg) {
        // The label is joined to the message with no separator: label "id=" and message "7" give
        // "id=7".
        if (enabled) Log.i(TAG, label + msg);
    }

    public static void debug(String msg) {
        if (enabled) Log.d(TAG, msg);
    }

    /**
     * always writes the message even while logging is disabled; the same holds for the other
     * calls with a boolean.
     */
    public static void debug(String msg, boolean always) {
        if (enabled || always) Log.d(TAG, msg);
    }

    public static void debugLabeled(String label, String msg) {
        if (enabled) Log.d(TAG, label + msg);
    }

    public static void verbose(String msg) {
        if (enabled) Log.v(TAG, msg);
    }

    public static void warning(String msg, boolean always) {
        if (enabled || always) Log.w(TAG, msg);
    }

    public static void trace(String msg, boolean always) {
        if (enabled || always) Log.v(TAG, msg);
    }

    public static void logWithFlag(String msg, boolean always) {
        if (enabled || always) Log.d(TAG, msg);
    }

    public static void logTagged(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }
}
