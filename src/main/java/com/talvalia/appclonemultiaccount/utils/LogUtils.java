package com.talvalia.appclonemultiaccount.utils;

import android.util.Log;

/**
 * Debug logging for the app; silent unless DEBUG is on.
 */
public class LogUtils {
    public static final boolean DEBUG = false;

    public static String getTag(Class<?> clazz) {
        return clazz.getSimpleName();
    }

    public static void log(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }
}
