/*
 * Application subclass that, when created, lets the framework run its own setup first and then
 * stores itself in a static Context field.
 */
package com.talvalia.privatealbum.application;

import android.app.Application;
import android.content.Context;

import com.talvalia.appclonemultiaccount.utils.LogUtils;

public class AlbumApplication extends Application {
    private static final boolean DEBUG = LogUtils.DEBUG;

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }
}
