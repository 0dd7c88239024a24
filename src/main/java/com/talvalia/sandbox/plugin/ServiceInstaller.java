package com.talvalia.sandbox.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;

/**
 * Readies a plugin service before the activity thread creates it: its application is pointed at
 * the plugin's apk, data and native libraries, which the thread's loader then uses.
 */
public class ServiceInstaller {

    /**
     * Changes info.applicationInfo in place, so the caller's ServiceInfo carries the new paths.
     */
    public static void installService(Context context, ServiceInfo info) {
        ApplicationInfo appInfo = info.applicationInfo;
        String apkPath = PluginPaths.getSourceApkPath(context, info.packageName);
        // With no apk path the source directories keep their values, but the data and library
        // directories are always replaced.
        if (apkPath != null) {
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
        }
        appInfo.dataDir = PluginPaths.getPluginDataDir(context, info.packageName);
        appInfo.nativeLibraryDir = PluginPaths.getLibDir(context, info.packageName);
        NameRegistry.registerName(info.packageName);
    }
}
