package com.talvalia.appclonemultiaccount.utils;

import android.os.Build;

public class CompatUtils {

    /** True once after the system was upgraded, when the app configs are read afresh. */
    public static boolean needsRefresh() {
        int last = PrefUtils.getInt("key_last_sdk_int", Build.VERSION.SDK_INT);
        PrefUtils.putInt("key_last_sdk_int", Build.VERSION.SDK_INT);
        return last != Build.VERSION.SDK_INT;
    }
}
