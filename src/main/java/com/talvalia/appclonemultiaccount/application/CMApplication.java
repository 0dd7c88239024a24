package com.talvalia.appclonemultiaccount.application;

import android.app.Application;
import android.content.Context;

import com.talvalia.appclonemultiaccount.utils.AppContextProvider;
import com.talvalia.appclonemultiaccount.utils.LogUtils;
import com.talvalia.cmsandbox.hook.HookManager;
import com.talvalia.common.statistics.ReportConfig;
import com.talvalia.common.statistics.StatisticsReporter;
import com.talvalia.sandbox.plugin.CrashHandler;
import com.talvalia.sandbox.plugin.ProcessInfo;
import com.talvalia.sandbox.pm.PluginManager2;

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
        // A crashing plugin process exits; the host hands the crash on to the handler it had.
        CrashHandler.installHandler();
        // Runs in every process, both plugin and host, before the two branch.
        PluginManager2.getInstance().init(this);
        // Plugin processes stop here. They never load the app list or start the statistics
        // reporter.
        if (ProcessInfo.isPluginProcess()) {
            CrashHandler.redirectThreadGroups();
            // The plugins' system-service calls go through the hooks.
            HookManager.getInstance().installHooks(this);
            return;
        }
        // Reads the app list now, in the host process, rather than on first use.
        AppCloneManager.getInstance();
        StatisticsReporter.init(new ReportConfig() {
            @Override
            public Context getContext() {
                return CMApplication.this;
            }

            @Override
            public String getAppName() {
                return getPackageName();
            }

            @Override
            public boolean isDebugMode() {
                return LogUtils.DEBUG;
            }
        });
    }
}
