/*
 * Builds one PluginManagerImpl over the application context in onCreate and hands that same binder
 * to every bind.
 */
package com.talvalia.sandbox.pm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The sandbox's plugin manager service; PluginManager2 binds it.
 */
public class PluginManagerService extends Service {
    private PluginManagerImpl pluginManager;

    @Override
    public void onCreate() {
        super.onCreate();
        pluginManager = new PluginManagerImpl(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return pluginManager;
    }
}
