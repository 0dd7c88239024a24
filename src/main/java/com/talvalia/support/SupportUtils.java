/*
 * Static helpers that gather values about the running app and device. They give the channel
 * meta-data, a random id kept for this installation in private shared preferences, the version
 * code, this library's version string, and whether the active network is Wi-Fi or mobile.
 */
package com.talvalia.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.UUID;

public class SupportUtils {

    private static final String VERSION = "1.0";
    private static final String PREF_NAME = "report_support";
    private static final String PREF_ID = "id";

    /** The app's "channel_id" meta-data, "" when it has none. */
    public static String getChannel(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A meta-data value may be a non-string (a numeric channel comes back as an Integer),
            // so the raw value is read and turned into a string with toString.
            Object channel = meta == null ? null : meta.get("channel_id");
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** A random id made on first use and kept for this installation. */
    public static synchronized String getId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(PREF_ID, null);
        // synchronized stops two threads in this process from each making an id. commit writes
        // before returning, so the stored id is the one returned.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_ID, id).commit();
        }
        return id;
    }

    /** The app's versionCode, -1 when its package info can't be read. */
    public static int getCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** The version of this report support library. */
    public static String getVersion() {
        return VERSION;
    }

    public static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isConnected(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no active network. A connected network of
        // another type gives false for both Wi-Fi and mobile.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == type;
    }
}
