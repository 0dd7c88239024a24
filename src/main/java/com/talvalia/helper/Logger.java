package com.talvalia.helper;

import android.util.Log;

/**
 * Debug log of the sandbox, written to logcat. It throws nothing, so it can be called from
 * crash handlers and timer threads.
 */
public class Logger {
    /**
     * Only reset changes this, and nothing sets it back to true.
     */
    private static boolean enabled = true;

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * The message is formatted only when arguments are given, so a ready-made text that holds a
     * '%' is written as it is.
     */
    public static void d(String tag, String format, Object... args) {
        log(tag, args.length > 0 ? String.format(format, args) : format);
    }

    /**
     * Follows the same rule as d: the message is formatted only when arguments are given.
     */
    public static void logException(String tag, String msg, Throwable t, Object... args) {
        if (enabled) {
            Log.w(tag, args.length > 0 ? String.format(msg, args) : msg, t);
        }
    }

    /**
     * Switches the log off for the rest of the process, once the app's log period is over.
     */
    public static void reset() {
        enabled = false;
    }
}
