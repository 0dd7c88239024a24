/*
 * Manages plugins as a binder service. install takes an app already on the device, copies its apk
 * into the app directory when it has a readable source file, looks up its data directory and
 * finally creates an empty record file. Every query goes through isPluginInstalled, and the
 * presence of that record file is its only test. deletePlugin removes the record and the copied
 * apk but keeps the data. Queries go to the host PackageManager and keep only installed plugins.
 * Install results go to PluginReportHelper and are broadcast to this app's own package.
 */
package com.talvalia.sandbox.pm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;

import com.talvalia.helper.Logger;
import com.talvalia.sandbox.plugin.PluginPaths;
import com.talvalia.sandbox.plugin.PluginReportHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The plugin manager behind PluginManagerService. A plugin is a device app the sandbox has taken
 * in: its record is a file in the plugin's directory under PluginPaths, its package data come
 * from the host PackageManager, and its apk is copied into the sandbox's app directory when it
 * has one. Queries answer only for installed plugins.
 */
public class PluginManagerImpl extends PluginManager.Stub {
    private static final String TAG = "PluginManagerImpl";
    /**
     * setPluginState value that installs the plugin.
     */
    public static final int STATE_INSTALLED = 1;
    // Install result codes, as PluginReportHelper names them.
    private static final int INSTALL_FAILED_INVALID_APK = -2;
    private static final int INSTALL_FAILED_INTERNAL_ERROR = -110;

    /**
     * Used for the host PackageManager, the PluginPaths lookups and the broadcasts.
     */
    private final Context context;

    public PluginManagerImpl(Context context) {
        this.context = context;
    }

    /**
     * The record is <base dir>/<packageName>/plugin.rec. getInstalledPackages lists the base dir's
     * entries and keeps only those that have this file, so a directory there without a record is
     * not a plugin.
     */
    private File recordFile(String packageName) {
        return new File(new File(PluginPaths.getBaseDir(context), packageName), "plugin.rec");
    }

    /**
     * Holds the copied apk as base-1.apk, and deletePlugin removes the whole directory.
     */
    private File appDir(String packageName) {
        return new File(PluginPaths.getAppDir(context), packageName);
    }

    /**
     * Parent directories are made first, and an existing target is overwritten. The file is read
     * in 8 KiB chunks until read returns -1. The loop also stops on 0, which FileInputStream with
     * a non-empty buffer returns only at end of file.
     */
    private static void copy(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Works depth first: listFiles is null for a plain file or a missing path, so a directory's
     * children are removed before the directory itself, which can't be deleted while it still has
     * entries. The results of delete are not checked.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Only a package the host PackageManager knows can be installed. An unknown name reports
     * INSTALL_FAILED_INVALID_APK and creates no files.
     */
    private void install(String packageName) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(TAG, "not on the device: " + packageName);
            PluginReportHelper.reportFailure(packageName, INSTALL_FAILED_INVALID_APK);
            return;
        }
        try {
            String sourceDir = info.applicationInfo != null ? info.applicationInfo.sourceDir : null;
            // An app without a readable regular source file still installs; it just gets no copied
            // apk.
            if (sourceDir != null && new File(sourceDir).isFile()) {
                copy(new File(sourceDir), new File(appDir(packageName), "base-1.apk"));
            }
            // clearPluginData later reads this same data directory path.
            PluginPaths.getPluginDataDir(context, packageName);
            // The record is created last, so a plugin counts as installed only after the copy
            // succeeded. An IOException before this point reports INSTALL_FAILED_INTERNAL_ERROR
            // and leaves no record. Installing again truncates the existing empty record.
            new FileOutputStream(recordFile(packageName)).close();
        } catch (IOException e) {
            Logger.log(TAG, "install " + packageName + ": " + e);
            PluginReportHelper.reportFailure(packageName, INSTALL_FAILED_INTERNAL_ERROR);
            return;
        }
        // Success is reported, then announced by two broadcasts that carry the package as their
        // data URI.
        PluginReportHelper.reportInstalled(packageName);
        announce("action_plugin_installed", packageName);
        announce("com.talvalia.doirplugin.PACKAGE_ADDED", packageName);
    }

    private void announce(String action, String packageName) {
        context.sendBroadcast(new Intent(action, Uri.parse("package://" + packageName))
                .setPackage(context.getPackageName()));
    }

    /**
     * Keeps the host's matches whose component belongs to an installed plugin, in the host's
     * order. activityInfo is used when present and serviceInfo otherwise, so an entry with neither
     * is dropped.
     */
    private List<ResolveInfo> plugins(List<ResolveInfo> infos) {
        List<ResolveInfo> result = new ArrayList<ResolveInfo>();
        for (ResolveInfo info : infos) {
            ComponentInfo component = info.activityInfo != null ? info.activityInfo : info.serviceInfo;
            if (component != null && isPluginInstalled(component.packageName)) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Null when no plugin matched; otherwise the host's first match among the plugins.
     */
    private static ResolveInfo first(List<ResolveInfo> infos) {
        return infos.isEmpty() ? null : infos.get(0);
    }

    @Override
    public boolean isInitialized() {
        // Needs no setup beyond the constructor.
        return true;
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public boolean isPluginInstalled(String packageName) {
        // A null name never counts as installed, which also keeps new File from throwing on a null
        // child name.
        return packageName != null && recordFile(packageName).isFile();
    }

    @Override
    public List<PackageInfo> getInstalledPackages(int flags) {
        List<PackageInfo> packages = new ArrayList<PackageInfo>();
        // list() is null when the base dir is missing or unreadable, and the result is then an
        // empty list.
        String[] names = new File(PluginPaths.getBaseDir(context)).list();
        if (names != null) {
            for (String name : names) {
                if (isPluginInstalled(name)) {
                    try {
                        // flags go straight to the host, so the returned data describe the device
                        // app, not the sandbox copy.
                        packages.add(context.getPackageManager().getPackageInfo(name, flags));
                    } catch (PackageManager.NameNotFoundException e) {
                        // The device app is gone; the plugin has no package data to show.
                        Logger.log(TAG, "no package data: " + name);
                    }
                }
            }
        }
        return packages;
    }

    /**
     * Only STATE_INSTALLED has a meaning: it installs the plugin.
     */
    @Override
    public void setPluginState(String pluginName, int state) {
        // Any other state is ignored. Setting STATE_INSTALLED on an installed plugin runs install
        // again, recopying the apk and reporting and broadcasting again.
        if (state == STATE_INSTALLED) {
            install(pluginName);
        }
    }

    @Override
    public void deletePlugin(String pluginName) {
        // A name that isn't installed does nothing and reports nothing.
        if (isPluginInstalled(pluginName)) {
            // The plugin's data stay for a later install; clearPluginData removes them.
            recordFile(pluginName).delete();
            delete(appDir(pluginName));
            PluginReportHelper.reportUninstalled(pluginName);
            announce("com.talvalia.doirplugin.PACKAGE_REMOVED", pluginName);
        }
    }

    @Override
    public void clearPluginData(String pkgName) {
        // Only an installed plugin's data are cleared. The data that deletePlugin keeps can be
        // cleared only before the delete or after a later install.
        if (isPluginInstalled(pkgName)) {
            // The directory's contents are removed but the directory itself stays.
            File[] files = new File(PluginPaths.getPluginDataDir(context, pkgName)).listFiles();
            if (files != null) {
                for (File file : files) {
                    delete(file);
                }
            }
        }
    }

    @Override
    public Intent getLaunchIntent(String packageName) {
        // Null for a name that isn't installed. For a plugin it is the host's launch intent, which
        // is itself null when the app has no launcher activity.
        return isPluginInstalled(packageName)
                ? context.getPackageManager().getLaunchIntentForPackage(packageName) : null;
    }

    @Override
    public List<ResolveInfo> queryActivities(Intent intent, String resolvedType, int flags) {
        // resolvedType is not passed to the host, which matches on the intent alone.
        return plugins(context.getPackageManager().queryIntentActivities(intent, flags));
    }

    @Override
    public ResolveInfo resolveActivity(Intent intent, String resolvedType, int flags) {
        // Null when no installed plugin handles the intent.
        return first(queryActivities(intent, resolvedType, flags));
    }

    @Override
    public List<ResolveInfo> queryServices(Intent intent, String resolvedType, int flags) {
        // Filtered the same way as activities, with serviceInfo supplying the package.
        return plugins(context.getPackageManager().queryIntentServices(intent, flags));
    }

    @Override
    public ResolveInfo resolveService(Intent intent, String resolvedType, int flags) {
        return first(queryServices(intent, resolvedType, flags));
    }

    @Override
    public ProviderInfo getProviderByName(String name) {
        // The authority is resolved on the host, and the result is kept only when its package is
        // an installed plugin.
        ProviderInfo info = context.getPackageManager().resolveContentProvider(name, 0);
        return info != null && isPluginInstalled(info.packageName) ? info : null;
    }

    // The rest of the interface has no caller in the app; it answers with nothing (null, 0, false).

    @Override
    public PackageInfo getPackageInfo(String packageName, int flags) {
        return null;
    }

    @Override
    public PackageInfo getInstalledPackageInfo(String packageName, int flags) {
        return null;
    }

    @Override
    public boolean isPluginLocked(String packageName) {
        return false;
    }

    @Override
    public boolean isPluginHidden(String packageName) {
        return false;
    }

    @Override
    public boolean isPluginSystem(String packageName) {
        return false;
    }

    @Override
    public ActivityInfo getActivityInfo(ComponentName component, int flags) {
        return null;
    }

    @Override
    public ActivityInfo getActivityInfoByName(String pluginName, String className) {
        return null;
    }

    @Override
    public ActivityInfo getReceiverInfo(String pluginName, String className) {
        return null;
    }

    @Override
    public ActivityInfo getReceiverInfoByComponent(ComponentName component, int flags) {
        return null;
    }

    @Override
    public ServiceInfo getServiceInfo(ComponentName component, int flags) {
        return null;
    }

    @Override
    public ProviderInfo getProviderInfo(ComponentName component, int flags) {
        return null;
    }

    @Override
    public List<ProviderInfo> getProviders(String processName, int uid) {
        // Returns null, not an empty list, so callers must check for null.
        return null;
    }

    @Override
    public List<ResolveInfo> queryReceivers(Intent intent, String resolvedType, int flags) {
        return null;
    }

    @Override
    public List<ResolveInfo> queryProviders(Intent intent, String resolvedType, int flags) {
        return null;
    }

    @Override
    public List<String> getPluginNames(int flags) {
        return null;
    }

    @Override
    public String getPluginName(int index) {
        return null;
    }

    @Override
    public List<ApplicationInfo> getInstalledApplications(int flags) {
        return null;
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags) {
        return null;
    }

    @Override
    public PermissionInfo getPermissionInfo(String name, int flags) {
        return null;
    }

    @Override
    public List<PermissionInfo> getPermissionsInGroup(String name, int flags) {
        return null;
    }

    @Override
    public PermissionGroupInfo getPermissionGroupInfo(String name, int flags) {
        return null;
    }

    @Override
    public List<PermissionGroupInfo> getPermissionGroups(int flags) {
        return null;
    }

    @Override
    public int checkPermission(String permission, int pid, int uid) {
        // 0 equals PackageManager.PERMISSION_GRANTED.
        return 0;
    }

    @Override
    public ProviderInfo resolveProvider(String processName, int uid) {
        return null;
    }

    @Override
    public void registerObserver(String pluginName, PluginObserver observer) {
    }

    @Override
    public void unregisterObserver(String pluginName, PluginObserver observer) {
    }

    @Override
    public int getPluginUid(String pluginName, int flags) {
        return 0;
    }

    @Override
    public int getPluginVersion(String pluginName, int flags) {
        return 0;
    }

    @Override
    public int getPluginState(String pluginName, int flags) {
        // 0 differs from STATE_INSTALLED (1), so this never reports a plugin as installed, even
        // when its record exists.
        return 0;
    }

    @Override
    public int getPluginStatus(String pluginName, String packageName, int flags) {
        return 0;
    }

    @Override
    public int getPluginFlags(String pluginName) {
        return 0;
    }

    @Override
    public List<ActivityInfo> getActivities(String pluginName, int flags) {
        return null;
    }

    @Override
    public List<IntentFilter> getIntentFilters(ActivityInfo info) {
        return null;
    }

    @Override
    public int checkSignatures(String packageName1, String packageName2) {
        // 0 equals PackageManager.SIGNATURE_MATCH.
        return 0;
    }

    @Override
    public ActivityInfo getHomeActivity() {
        return null;
    }

    @Override
    public ActivityInfo transactActivity(ActivityInfo who, Bundle states) {
        return null;
    }

    @Override
    public ActivityInfo findActivityForIntent(Intent intent) {
        return null;
    }

    @Override
    public ActivityInfo findActivityForComponents(ComponentName comp, ComponentName destComp) {
        return null;
    }

    @Override
    public ServiceInfo resolveServicePair(ServiceInfo info, ServiceInfo destInfo) {
        return null;
    }

    @Override
    public ProviderInfo resolveProviderPair(ProviderInfo info, ProviderInfo destInfo) {
        return null;
    }

    @Override
    public ServiceInfo findService(ServiceInfo who) {
        return null;
    }

    @Override
    public ServiceInfo startService(Intent service) {
        return null;
    }

    @Override
    public ServiceInfo lookupService(ServiceInfo info) {
        return null;
    }

    @Override
    public ServiceInfo resolveServiceInfo(ServiceInfo info) {
        return null;
    }

    @Override
    public ServiceInfo startPluginService(Intent service) {
        return null;
    }

    @Override
    public ServiceInfo getServiceAt(int index) {
        return null;
    }

    @Override
    public boolean isPluginEnabled(String packageName) {
        // False even for an installed plugin.
        return false;
    }

    @Override
    public boolean registerCallback(PluginCallback callback) {
        return false;
    }

    @Override
    public boolean unregisterCallback(PluginCallback callback) {
        return false;
    }

    @Override
    public void swapActivities(ActivityInfo hostRequest, ActivityInfo request) {
    }

    @Override
    public void replaceActivity(ActivityInfo oldRes, ActivityInfo task) {
    }

    @Override
    public void moveActivity(ActivityInfo sourceInfo, ActivityInfo target) {
    }

    @Override
    public void removeActivity(ActivityInfo oldRes) {
    }

    @Override
    public void replaceService(ServiceInfo oldService, ServiceInfo newService) {
    }

    @Override
    public void moveService(ServiceInfo sourceInfo, ServiceInfo target) {
    }

    @Override
    public void replaceProvider(ProviderInfo oldProvider, ProviderInfo newProvider) {
    }

    @Override
    public void setComponentState(String packageName, String className, String status) {
    }

    @Override
    public void forwardActivity(ActivityInfo pluginInfo, ActivityInfo hostInfo, Intent originalIntent) {
    }

    @Override
    public int getPluginCount() {
        // 0 whatever record files exist; getInstalledPackages gives the real list.
        return 0;
    }

    @Override
    public String getPluginDirectory() {
        return null;
    }

    @Override
    public void freezePlugin(String pluginName) {
    }

    @Override
    public void unfreezePlugin(String pluginName) {
    }

    @Override
    public void killPlugin(int pid) {
    }

    @Override
    public void sendPluginMessage(int pid, int flags, Bundle extras) {
    }

    @Override
    public List<String> getAllPluginNames() {
        return null;
    }
}
