package com.talvalia.helper.compat;

import android.app.QueuedWork;

public class ServiceCallbackCompat {

    /**
     * What the activity thread does after a service's start command: wait for the queued
     * SharedPreferences writes.
     */
    public static void afterServiceCommand() {
        // Blocks the calling thread until the queued writes finish.
        QueuedWork.waitToFinish();
    }
}
