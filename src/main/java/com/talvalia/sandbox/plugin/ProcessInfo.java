package com.talvalia.sandbox.plugin;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Facts about the current process. Plugins run in the host's stub processes, named
 * "<host>:P<nn>" after the stub components (StubP00).
 */
public class ProcessInfo {

    /**
     * The name comes from the activity thread, so context may be null.
     */
    public static String getProcessName(Context context) {
        // The name comes from the activity thread, and the context is not used.
        return ActivityThread.currentProcessName();
    }

    public static String getPackageName() {
        return ActivityThread.currentPackageName();
    }

    public static boolean isPluginProcess() {
        String processName = getProcessName(null);
        // The whole name must match, e.g. "com.host:P07" is a plugin process, while "com.host:P"
        // and "com.host" are not.
        return processName != null && processName.matches(".*:P\\d+");
    }
}
