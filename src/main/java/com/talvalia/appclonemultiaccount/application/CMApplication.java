package com.talvalia.appclonemultiaccount.application;

import android.app.Application;
import android.content.Context;

import com.talvalia.appclonemultiaccount.utils.AppContextProvider;
import com.talvalia.cmsandbox.hook.HookManager;
import com.talvalia.sandbox.plugin.ProcessInfo;

/**
 * The app's Application: sets up what the rest of the app takes as given.
 */
public class CMApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Activities read the holders in field initialisers, before their own context is attached.
        AppContextProvider.setContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCloneManager.getInstance();
        // Plugins run in the stub processes; their system-service calls go through the hooks.
        if (ProcessInfo.isPluginProcess()) {
            HookManager.getInstance().installHooks(this);
        }
    }
}
