package com.talvalia.appclonemultiaccount.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talvalia.appclonemultiaccount.service.InfocService;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's settings and per-package flags, kept in one SharedPreferences file. Literal keys the
 * callers name are stored as named; per-package flags are stored under "<flag>_<package>".
 */
public class PrefUtils {
    private static final String PREF_NAME = "appclone_prefs";
    private static final String KEY_APP_LIST = "key_enabled_app_list";

    private static SharedPreferences prefs() {
        // Plugin processes of the sandbox read these too.
        return AppContextProvider.getContext().getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private static long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    private static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    // ---- per-package flags

    /** The packages whose clone the user has enabled. */
    public static Set<String> getAppList() {
        return new HashSet<String>(prefs().getStringSet(KEY_APP_LIST, new HashSet<String>()));
    }

    public static boolean isAppEnabled(String pkg) {
        return getAppList().contains(pkg);
    }

    public static void setAppEnabled(String pkg, boolean enabled) {
        Set<String> apps = getAppList();
        if (enabled ? apps.add(pkg) : apps.remove(pkg)) {
            prefs().edit().putStringSet(KEY_APP_LIST, apps).apply();
            InfocService.onAppEnabled(pkg, enabled);
        }
    }

    public static boolean isAppCloned(String pkg) {
        return getBoolean("cloned_" + pkg, false);
    }

    public static void setPackageInstalled(String pkg, boolean installed) {
        putBoolean("cloned_" + pkg, installed);
    }

    public static void setPluginRemoved(String pkg, boolean removed) {
        setPackageInstalled(pkg, !removed);
    }

    public static boolean isPluginUninstalled(String pkg) {
        return getBoolean("uninstalled_" + pkg, false);
    }

    public static void setPluginUninstalled(String pkg, boolean uninstalled) {
        putBoolean("uninstalled_" + pkg, uninstalled);
    }

    /** An app counts as new until the user first opens it. */
    public static boolean isAppNew(String pkg) {
        return getBoolean("new_" + pkg, true);
    }

    public static void setAppNew(String pkg, boolean isNew) {
        putBoolean("new_" + pkg, isNew);
    }

    /** Marked on the more-apps list until the user first picks it there. */
    public static boolean isPackageMarked(String pkg) {
        return getBoolean("marked_" + pkg, true);
    }

    public static void setPackageMarked(String pkg, boolean marked) {
        putBoolean("marked_" + pkg, marked);
    }

    public static boolean hasBadge(String pkg) {
        return getBoolean("badge_" + pkg, false);
    }

    public static boolean isBadgeShown(String pkg) {
        return getBoolean("badge_shown_" + pkg, false);
    }

    public static boolean isAppRefreshed(String pkg) {
        return getBoolean("refreshed_" + pkg, false);
    }

    public static void setAppRefreshed(String pkg, boolean refreshed) {
        putBoolean("refreshed_" + pkg, refreshed);
    }

    public static boolean isConfigRefreshed(String pkg) {
        return getBoolean("config_refreshed_" + pkg, false);
    }

    public static void setConfigRefreshed(String pkg, boolean refreshed) {
        putBoolean("config_refreshed_" + pkg, refreshed);
    }

    public static boolean isConfigChanged(String pkg) {
        return getBoolean("config_changed_" + pkg, false);
    }

    public static boolean isHandleAssociate(String pkg) {
        return getBoolean("handle_associate_" + pkg, false);
    }

    public static void setHandleAssociate(String pkg, boolean handle) {
        putBoolean("handle_associate_" + pkg, handle);
    }

    /** A shortcut is owed for the package once its clone is installed. */
    public static boolean shouldAddShortcut(String pkg) {
        return getBoolean("shortcut_pending_" + pkg, false);
    }

    public static void setShortcutPending(String pkg, boolean pending) {
        putBoolean("shortcut_pending_" + pkg, pending);
    }

    public static void setShortcutAdded(String pkg, boolean added) {
        putBoolean("shortcut_added_" + pkg, added);
    }

    public static boolean hasLaunched(String pkg) {
        return getBoolean("launched_" + pkg, false);
    }

    public static void setLaunched(String pkg, boolean launched) {
        putBoolean("launched_" + pkg, launched);
    }

    public static boolean isHiddenFromRecommend(String pkg) {
        return getBoolean("hidden_recommend_" + pkg, false);
    }

    public static void setPackageVisible(String pkg, boolean visible) {
        putBoolean("visible_" + pkg, visible);
    }

    /** App-lock monitor target, kept by SecondaryAccountService. */
    public static boolean isAppLockEnabled(String pkg) {
        return getBoolean("applock_" + pkg, false);
    }

    public static void setAppLockEnabled(String pkg, boolean enabled) {
        putBoolean("applock_" + pkg, enabled);
    }

    /** App monitor target, kept by SecondaryAccountService. */
    public static void setAppMonitored(String pkg, boolean monitored) {
        putBoolean("monitor_" + pkg, monitored);
    }

    public static boolean isNotificationEnabled(String pkg) {
        return getBoolean("notification_" + pkg, true);
    }

    // ---- global values

    public static long getLastLogTime() {
        return getLong("key_last_log_time");
    }

    /** Turning the log on also starts its seven-day period. */
    public static void setLogEnabled(boolean enabled) {
        putBoolean("key_log_enabled", enabled);
        if (enabled) {
            putLong("key_last_log_time", System.currentTimeMillis());
        }
    }

    public static long getLastDailyCheckTime() {
        return getLong("key_last_daily_check_time");
    }

    public static void setLastDailyCheckTime(long time) {
        putLong("key_last_daily_check_time", time);
    }

    public static int getCloneCount() {
        return getInt("key_clone_count", 0);
    }

    public static void setCloneCount(int count) {
        putInt("key_clone_count", count);
    }

    public static boolean isPrivateLocked() {
        return getBoolean("key_private_locked", false);
    }

    public static boolean isPrivateGuideShown() {
        return isPrivateLockActivated();
    }

    public static boolean isPrivateLockActivated() {
        return getBoolean("key_private_lock_activated", false);
    }

    public static void setPrivateLockActivated(boolean activated) {
        putBoolean("key_private_lock_activated", activated);
    }

    public static boolean isAppLockEnabled() {
        return getBoolean("key_applock_enabled", true);
    }

    public static String getAppLockPassword() {
        return getString("key_applock_password", "");
    }

    public static void setAppLockPassword(String password) {
        putString("key_applock_password", password);
    }

    public static String getSafeQuestion() {
        return getString("key_safe_question", "");
    }

    public static void setSafeQuestion(String question) {
        putString("key_safe_question", question);
    }

    public static String getSafeQuestionAnswer() {
        return getString("key_safe_question_answer", "");
    }

    public static void setSafeQuestionAnswer(String answer) {
        putString("key_safe_question_answer", answer);
    }

    public static void setSafeQuestionEnabled(boolean enabled) {
        putBoolean("key_safe_question_enabled", enabled);
    }

    public static boolean isSafeQuestionEnabled() {
        return getBoolean("key_safe_question_enabled", true);
    }

    public static boolean hasSafeQuestion() {
        return !TextUtils.isEmpty(getSafeQuestion()) && isSafeQuestionEnabled();
    }

    public static void setResetPasswordPending(boolean pending) {
        putBoolean("key_reset_password_pending", pending);
    }

    public static void setPrivatePageShowing(boolean showing) {
        putBoolean("key_private_page_showing", showing);
    }

    public static boolean shouldShowShortcutToast() {
        return getBoolean("key_show_shortcut_toast", false);
    }

    public static void setShowShortcutToast(boolean show) {
        putBoolean("key_show_shortcut_toast", show);
    }

    public static boolean isShortcutQueryFailed() {
        return getBoolean("key_shortcut_query_failed", false);
    }

    public static void setShortcutQueryFailed(boolean failed) {
        putBoolean("key_shortcut_query_failed", failed);
    }

    public static void setHomeShortcutFlag(boolean flag) {
        putBoolean("key_home_shortcut_flag", flag);
    }

    public static String getSavedVersionName() {
        return getString("key_saved_version_name", "");
    }

    public static void setSavedVersionName(String versionName) {
        putString("key_saved_version_name", versionName);
    }

    public static int getLastIconCount() {
        return getInt("key_last_icon_count", 0);
    }

    public static void setLastIconCount(int count) {
        putInt("key_last_icon_count", count);
    }

    public static int getMaxRecommendCount() {
        return getInt("key_max_recommend_count", 8);
    }

    public static boolean isCloneGuideShown() {
        return getBoolean("key_clone_guide_shown", false);
    }

    public static void setCloneGuideShown(boolean shown) {
        putBoolean("key_clone_guide_shown", shown);
    }

    public static boolean isDragGuideShown() {
        return getBoolean("key_drag_guide_shown", false);
    }

    public static void setDragGuideShown(boolean shown) {
        putBoolean("key_drag_guide_shown", shown);
    }

    /** Minutes after which private browsing data is cleared; -1 keeps it. */
    public static int getPrivateBrowserCleanMinutes() {
        return getInt("key_private_browser_clean_minutes", -1);
    }

    public static void setPrivateBrowserCleanMinutes(int minutes) {
        putInt("key_private_browser_clean_minutes", minutes);
    }

    public static void setCloneFeatureEnabled(boolean enabled) {
        putBoolean("key_clone_feature_enabled", enabled);
    }

    public static boolean isEnabled() {
        return getBoolean("key_clone_feature_enabled", false);
    }

    public static boolean isInUse() {
        return getBoolean("key_active_flag", false);
    }

    public static void setActiveFlag(boolean active) {
        putBoolean("key_active_flag", active);
    }

    public static void setAppListFlag(boolean flag) {
        putBoolean("key_app_list_flag", flag);
    }

    public static boolean isNotificationBarEnabled() {
        return getBoolean("key_notification_bar_enabled", true);
    }
}
