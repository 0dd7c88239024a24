/*
 * Static helpers that read device, build and app facts for statistics reports: app version, SIM
 * operator codes, SDK level, language, a root check, model, brand, Android ID, and values passed
 * through from SupportUtils.
 */
package com.talvalia.common.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talvalia.support.SupportUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class DeviceInfo {

    /**
     * Turns the version name into a number by dropping its dots: "5.2.1" becomes 521. A null or
     * non-numeric name throws inside the try and yields -1.
     */
    public static int getVersionCode(Context ctx) {
        int versionCode;
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            String vcStr = packageInfo.versionName.replace(".", "");
            versionCode = Integer.valueOf(vcStr);
        } catch (Exception e) {
            Log.w("ChargeLockReport", "can't get package's version code", e);
            versionCode = -1;
        }
        return versionCode;
    }

    /**
     * Splits the SIM operator string: "310260" gives {"310", "26"}. Fewer than three characters
     * leaves both parts empty; three or four fill only the first.
     */
    public static String[] getSimOperatorParts(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String[] mccmnc = new String[]{"", ""};
        String operator = telMgr.getSimOperator();
        if (operator != null && operator.length() >= 3) {
            mccmnc[0] = operator.substring(0, 3);
        }

        if (operator != null && operator.length() >= 5) {
            mccmnc[1] = operator.substring(3, 5);
        }
        return mccmnc;
    }

    public static String getSdkVersion() {
        return "" + Build.VERSION.SDK_INT;
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    /**
     * Returns 1 if an "su" file exists in any of the five system folders and stops at the first
     * hit; otherwise returns 0.
     */
    public static int isRooted() {
        int rooted = 0;
        String[] positions = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        for (int i = 0; i < positions.length; i++) {
            File file = new File(positions[i] + "su");
            if (file != null && file.exists()) {
                rooted = 1;
                break;
            }
        }
        return rooted;
    }

    /**
     * URL-encodes the model so spaces become "+" ("Pixel 7" gives "Pixel+7"). If UTF-8 is
     * unsupported, it removes spaces instead.
     */
    public static String getModel() {
        String model;
        try {
            model = URLEncoder.encode(Build.MODEL, "utf-8");
        } catch (UnsupportedEncodingException e) {
            model = Build.MODEL.replace(" ", "");
        }
        return model;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getAndroidId(Context context) {
        String id;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } else {
            id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    public static String getAppChannel(Context context) {
        return SupportUtils.getChannel(context);
    }

    public static String getSupportId(Context context) {
        return SupportUtils.getId(context);
    }

    public static int getSupportCode(Context context) {
        return SupportUtils.getCode(context);
    }

    public static String getSupportVersion() {
        return SupportUtils.getVersion();
    }

}
