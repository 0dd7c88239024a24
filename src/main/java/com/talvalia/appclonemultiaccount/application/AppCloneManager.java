package com.talvalia.appclonemultiaccount.application;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.talvalia.appclonemultiaccount.model.AppConfigInfo;
import com.talvalia.appclonemultiaccount.model.PackageItem;
import com.talvalia.appclonemultiaccount.utils.AppContextProvider;
import com.talvalia.appclonemultiaccount.utils.LogUtils;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The shipped app list (assets/app_config.json): which apps are recommended, in that order, which
 * are private, hidden or never cloned, and which apps come with which.
 */
public class AppCloneManager {
    private static final String TAG = LogUtils.getTag(AppCloneManager.class);
    private static final String CONFIG_FILE = "app_config.json";

    /** An app and the companion app cloned along with it. */
    public static Map<String, String> associatedApps = new HashMap<String, String>();
    /** Plugins installed after an app's own clone. */
    public static Map<String, List<String>> appPlugins = new HashMap<String, List<String>>();
    public static Map<String, List<String>> extraPlugins = new HashMap<String, List<String>>();
    private static Set<String> excludedPackages = new HashSet<String>();
    private static AppCloneManager sInstance;

    private List<AppConfigInfo> appConfigs = new ArrayList<AppConfigInfo>();
    private List<String> privateAppTags = new ArrayList<String>();
    private Set<String> hiddenPackages = new HashSet<String>();

    static {
        // Loading the class builds the instance and reads the file, so the static maps are filled
        // before isExcludedPackage or any other static reader runs.
        getInstance();
    }

    /**
     * Synchronized so that only one instance is built, and refresh runs on it once, at creation.
     */
    public static synchronized AppCloneManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppCloneManager();
            sInstance.refresh();
        }
        return sInstance;
    }

    /** Packages that are never cloned. */
    public static boolean isExcludedPackage(String pkg) {
        return excludedPackages.contains(pkg);
    }

    /** Reads the app list again. */
    public synchronized void refresh() {
        // An I/O failure keeps the lists from before; on the first read those are the empty
        // initial collections.
        try {
            InputStream in = AppContextProvider.getContext().getAssets().open(CONFIG_FILE);
            JSONObject json;
            try {
                json = JSON.parseObject(in, JSONObject.class);
            } finally {
                in.close();
            }
            // The fields are replaced one after another. Static fields are read without the lock,
            // so a reader can see old and new values mixed.
            appConfigs = json.getObject("apps", new TypeReference<List<AppConfigInfo>>() {});
            privateAppTags = json.getObject("privateAppTags", new TypeReference<List<String>>() {});
            hiddenPackages = json.getObject("hiddenPackages", new TypeReference<Set<String>>() {});
            excludedPackages = json.getObject("excludedPackages", new TypeReference<Set<String>>() {});
            associatedApps = json.getObject("associatedApps", new TypeReference<Map<String, String>>() {});
            appPlugins = json.getObject("appPlugins", new TypeReference<Map<String, List<String>>>() {});
            extraPlugins = json.getObject("extraPlugins", new TypeReference<Map<String, List<String>>>() {});
        } catch (IOException e) {
            LogUtils.log(TAG, "cannot read " + CONFIG_FILE + ": " + e);
        }
    }

    public List<AppConfigInfo> getAppConfigs() {
        return appConfigs;
    }

    public List<String> getPrivateAppTags() {
        return privateAppTags;
    }

    /** The apps of the private cell at position; null when the cell has none. */
    public ArrayList<PackageItem> getPrivateAppList(HashMap<String, ArrayList<PackageItem>> map, int position) {
        // position indexes privateAppTags and must be in range, or this throws
        // IndexOutOfBoundsException. The map is keyed by tag.
        return map.get(privateAppTags.get(position));
    }

    /** The app chosen for the private cell at position: the first of its apps that was launched. */
    public PackageItem getSelectedPrivateApp(HashMap<String, ArrayList<PackageItem>> map, int position) {
        // The list order decides which app wins when several have been launched.
        ArrayList<PackageItem> list = getPrivateAppList(map, position);
        if (list != null) {
            for (PackageItem item : list) {
                if (PrefUtils.hasLaunched(item.mPkgName)) {
                    return item;
                }
            }
        }
        return null;
    }

    public PackageInfo getPackageInfo(String pkg) {
        try {
            // Returns null when the package is not installed.
            return AppContextProvider.getContext().getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** An app of the private tab. */
    public boolean isPrivateApp(String pkg) {
        // The first entry with this package decides. Every entry needs a pkgName, or the
        // comparison throws.
        for (AppConfigInfo info : appConfigs) {
            if (info.pkgName.equals(pkg)) {
                return !TextUtils.isEmpty(info.appTag);
            }
        }
        return false;
    }

    /** The app lock is on and the package is one of its targets. */
    public boolean isAppLockEnabled(String pkg) {
        // Both must hold: the global switch and the package's own setting.
        return PrefUtils.isAppLockEnabled() && PrefUtils.isAppLockEnabled(pkg);
    }

    /** Packages left out of every list. */
    public boolean isHiddenPackage(String pkg) {
        return hiddenPackages.contains(pkg);
    }
}
