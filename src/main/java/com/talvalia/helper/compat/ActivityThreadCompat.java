package com.talvalia.helper.compat;

import android.app.ActivityThread;

public class ActivityThreadCompat {

    /**
     * The activity thread of this process, or null when there is none.
     */
    public static Object currentActivityThread() {
        // Returns the framework object itself.
        return ActivityThread.currentActivityThread();
    }

    /**
     * The class object, not an instance.
     */
    public static Class<?> activityThreadClass() {
        return ActivityThread.class;
    }
}
