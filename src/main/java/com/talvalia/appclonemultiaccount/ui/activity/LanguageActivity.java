package com.talvalia.appclonemultiaccount.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language. Only applyLanguage is used: nothing starts this screen, which has no view.
 */
public class LanguageActivity extends Activity {
    /**
     * Shows the app in the system locale; with save, stores its country (HK as TW) as
     * "current_language" in "language_setting", which HomeActivity compares with the shown locale.
     */
    public static void applyLanguage(Context context, boolean save) {
        Locale locale = Locale.getDefault();
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // Re-applies the system locale to this context's resources.
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
        if (save) {
            // HK and TW devices store the same value. apply writes asynchronously.
            String country = locale.getCountry().equals("HK") ? "TW" : locale.getCountry();
            context.getSharedPreferences("language_setting", Context.MODE_MULTI_PROCESS).edit()
                    .putString("current_language", country).apply();
        }
    }
}
