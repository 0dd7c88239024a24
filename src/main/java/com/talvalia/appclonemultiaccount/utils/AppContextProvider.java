package com.talvalia.appclonemultiaccount.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * Holds the application context, set by CMApplication before any activity is created.
 */
public class AppContextProvider {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    /** The distribution channel named by the manifest meta-data "channel_id". */
    public static String getChannelId() {
        try {
            ApplicationInfo info = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? String.valueOf(info.metaData.get("channel_id")) : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isIntentAvailable(Intent intent) {
        return !sContext.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** Where the store is out of reach (mainland China), upgrades go to our own page. */
    public static boolean useCustomUpdateUrl() {
        return "CN".equals(Locale.getDefault().getCountry());
    }
}
