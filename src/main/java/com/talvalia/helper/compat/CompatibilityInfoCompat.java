/*
 * Gives the platform's default CompatibilityInfo, typed as a plain Object.
 */
package com.talvalia.helper.compat;

import android.content.res.CompatibilityInfo;

public class CompatibilityInfoCompat {

    public static Object defaultCompatibility() {
        return CompatibilityInfo.DEFAULT_COMPATIBILITY_INFO;
    }
}
