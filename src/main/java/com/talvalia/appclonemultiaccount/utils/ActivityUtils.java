package com.talvalia.appclonemultiaccount.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowManager;

public class ActivityUtils {

    /** Window setup shared by the app's screens: a dark status bar above the content. */
    public static void init(Activity activity) {
        // Both calls exist only from Lollipop on; the flag is needed for setStatusBarColor to take
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.BLACK);
        }
    }
}
