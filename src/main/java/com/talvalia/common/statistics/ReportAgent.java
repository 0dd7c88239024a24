/*
 * Gathers usage statistics about the app and its cloned packages and sends them as events through
 * a ReportClient. startReporting must run before any other call, because it creates the prefs, the
 * handler thread and the client that the other methods use. Scheduled reports run on one
 * "ActiveReporter" handler thread, and each handled message posts itself again, so one request
 * keeps a report repeating. Last-report times are kept in the multi-process prefs
 * "__cm_agent_config"; each clone has its own prefs named by its package. The config's report
 * level gates sending: NONE stops scheduled reports, and only ALL lets report() send.
 */
package com.talvalia.common.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.talvalia.appclonemultiaccount.service.InfocService;
import com.talvalia.appclonemultiaccount.upgrade.common.ConnectionChangedReceiver;
import com.talvalia.appclonemultiaccount.utils.AccountRepository;
import com.talvalia.appclonemultiaccount.utils.LogUtils;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;
import com.talvalia.sandbox.pm.PluginManager2;
import com.talvalia.support.ReportEnvironment;
import com.talvalia.support.ReportEvent;
import com.talvalia.support.ReportStorage;
import com.talvalia.support.SupportUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

class ReportAgent implements ConnectionChangedReceiver.NetworkListener {

    /**
     * Filled again from PluginManager2 by each report that loops over clones.
     */
    private List<String> clonedPackages;
    private ReportConfig config;
    private com.talvalia.support.ReportClient reporter;
    private SharedPreferences configPrefs;
    private Handler handler;
    /**
     * Scratch handle pointing at the prefs of whichever clone package is being processed; several
     * methods reassign it.
     */
    private SharedPreferences clonePrefs;
    private HandlerThread handlerThread;
    private static final String TAG = "CMAgentImpl:";

    private static final int MSG_REPORT_ACTIVE = 1;
    private static final int MSG_REPORT_SERVICE = 2;
    private static final long REPORT_PERIOD = 86400000L;

    private static final String PREF_CONFIG = "__cm_agent_config";

    private static final String REPORT_FUNC_ACTIVE = "multiapplock_func_active";
    private static final String REPORT_ACTIVE_APPS = "multiapplock_app_active";
    private static final String REPORT_LOGIN_WEEK = "multiapplock_account_login_week";
    private static final String REPORT_NOTIFICATION_BAR_ACTIVE = "multiapplock_notificationbar_active";
    private static final String REPORT_PRIVATE_ALBUM = "multiapplock_private_album_info";
    private static final String REPORT_ACTIVE = "multiapplock_active";

    private static final String PREF_MAIN_LAST_REPORT = "main_last_report";
    private static final String PREF_APP_LAST_REPORT = "app_last_report";
    private static final String PREF_WEEKLY_LAST_REPORT = "weekly_last_report";
    private static final String PREF_NOTBAR_LAST_REPORT = "notbar_last_report";
    private static final String PREF_PRIVATEALBUM_LAST_REPORT = "privatealbum_last_report";
    private static final String PREF_SERVICE_LAST_REPORT = "service_last_report";

    private static final String PREF_APP_ENABLED = "enabled";
    private static final String PREF_APP_DISABLED = "disabled";
    private static final String PREF_LAST_TIME = "last_time";
    private static final String PREF_NOTBAR = "notbar";

    private static final String PARAM_SUPPORT_APP = "support_app";
    private static final String PARAM_APP_VERSION = "app_ver";
    private static final String PARAM_ACCOUNT_NUM = "account_num";
    private static final String PARAM_APP_NAME = "app_name";

    private static final String PREF_PRIVATEALBUM_IMPORT_COUNT = "private_album_import_count";
    private static final String PREF_PRIVATEALBUM_TAKE_PICTURE_COUNT = "private_album_take_picture_count";
    private static final String PREF_PRIVATEALBUM_TAKE_VIDEO_COUNT = "private_album_take_video_count";
    private static final String PREF_PRIVATEALBUM_MOVE_COUNT = "private_album_move_count";
    private static final String PREF_PRIVATEALBUM_MOVE_CANCEL_COUNT = "private_album_move_cancel_count";
    private static final String PREF_PRIVATEALBUM_DELETE_COUNT = "private_album_delete_count";
    private static final String PREF_PRIVATEALBUM_DELETE_CANCEL_COUNT = "private_album_delete_cancel_count";


    @Override
    public void NetworkChangeNotify(int action) {
        // A network change other than action 4 schedules a service check in ten seconds. If a
        // service message is already pending, including the six-hourly one, nothing is added.
        if (action != 4 && !handler.hasMessages(MSG_REPORT_SERVICE)) {
            handler.sendEmptyMessageDelayed(MSG_REPORT_SERVICE, 10000);
        }
    }

    /**
     * Supplies the client's environment; getConfig builds a new storage config on each call.
     */
    private class ReportParams implements ReportEnvironment {
        private Context context;
        private boolean debug;
        private String appName;

        ReportParams(Context context, boolean debug, String appName) {
            this.context = context;
            this.debug = debug;
            this.appName = appName;
        }

        @Override
        public String getAppName() {
            return appName;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public Boolean isDebug() {
            return debug;
        }

        @Override
        public ReportStorage.Config getConfig() {
            return new ReportStorageConfig();
        }
    }


    ReportAgent(ReportConfig config) {
        this.config = config;
    }


    /**
     * Order matters: the prefs and handler must exist before the network listener is registered,
     * because a network change posts to the handler at once.
     */
    void startReporting() {
        Context context = config.getContext();
        configPrefs = context.getSharedPreferences(PREF_CONFIG, Context.MODE_MULTI_PROCESS);
        startHandlerThread();
        initReporter(context, config.isDebugMode(), config.getAppName());
        ConnectionChangedReceiver.registerNetworkListener(this);
    }

    void stopReporting() {
        ConnectionChangedReceiver.unregisterNetworkListener(this);
    }

    private void startHandlerThread() {
        handlerThread = new HandlerThread("ActiveReporter");
        handlerThread.start();
        handler = new ReportHandler(handlerThread.getLooper());
    }

    private void initReporter(Context context, boolean debug, String appName) {
        ReportParams params = new ReportParams(context, debug, appName);
        reporter = new com.talvalia.support.ReportClient();
        reporter.init(params);
    }


    /**
     * Sends an event straight away on the caller's thread, and only when the level is ALL; the
     * scheduled reports also run under other levels that are not NONE.
     */
    void report(String eventName, Map<String, String> maps) {
        if (config.getReportLevel() == ReportLevel.ALL) {
            ReportEvent event = new ReportEvent(reporter, eventName);
            event.putAll(maps);
            event.send();
        }
    }


    /** Writes the events the client still queues to its store now. */
    void flush() {
        reporter.flush();
    }

    /**
     * Each call starts its own repeating chain for that action, since the handler does not remove
     * earlier messages for it.
     */
    void postReport(String action) {
        Message msg = Message.obtain(handler, MSG_REPORT_ACTIVE, action);
        msg.sendToTarget();
    }

    private void reportIfDue(String eventName) {
        if (config.getReportLevel() != ReportLevel.NONE) {
            long now = System.currentTimeMillis();
            // An unknown event name keeps this empty key; isReportDue then uses the one-day rule,
            // and sendReport matches no case and sends nothing.
            String pref = "";
            switch (eventName) {
                case REPORT_LOGIN_WEEK:
                    pref = PREF_WEEKLY_LAST_REPORT;
                    break;
                case REPORT_ACTIVE_APPS:
                    pref = PREF_APP_LAST_REPORT;
                    break;
                case REPORT_NOTIFICATION_BAR_ACTIVE:
                    pref = PREF_NOTBAR_LAST_REPORT;
                    break;
                case REPORT_FUNC_ACTIVE:
                    pref = PREF_MAIN_LAST_REPORT;
                    break;
                case REPORT_PRIVATE_ALBUM:
                    pref = PREF_PRIVATEALBUM_LAST_REPORT;
                    break;
            }
            if (isReportDue(pref, now, 0)) {
                sendReport(eventName, now, pref);
            }
        }
    }

    /**
     * For four of the event types, the last-report time is committed before the event is built. If
     * building it fails, the report waits for the next due window instead of retrying. Active-app
     * reports keep per-package times in the clone prefs instead.
     */
    private void sendReport(String eventName, long now, String pref) {
        ReportEvent event = new ReportEvent(reporter, eventName);
        switch (eventName) {
            case REPORT_LOGIN_WEEK:
                configPrefs.edit().putLong(pref, now).commit();
                reportLoginAccounts(event);
                break;
            case REPORT_ACTIVE_APPS:
                reportActiveApps(event, now);
                break;
            case REPORT_NOTIFICATION_BAR_ACTIVE:
                configPrefs.edit().putLong(pref, now).commit();
                reportNotificationBar(event);
                break;
            case REPORT_FUNC_ACTIVE:
                configPrefs.edit().putLong(pref, now).commit();
                reportSimInfo(event);
                break;
            case REPORT_PRIVATE_ALBUM:
                configPrefs.edit().putLong(pref, now).commit();
                reportPrivateAlbum(event);
                break;
        }
    }

    private void reportSimInfo(ReportEvent event) {
        boolean enabled = false;
        boolean disabled = false;
        byte simActive = 0, simNum = 1;

        Context context = config.getContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Calls getPhoneCount and getSimState(int) through reflection and counts slots in READY
        // state. For example, two slots with one ready gives sim_num 2 and sim_active 1. No ready
        // slot is sent as 3. If reflection fails, sim_active stays 0 and sim_num 1.
        try {
            simActive = 0;
            Class clazz = Class.forName("android.telephony.TelephonyManager");
            Method getState = clazz.getMethod("getSimState", int.class);
            Method getPhoneCount = clazz.getMethod("getPhoneCount");
            Integer phoneCount = (Integer) getPhoneCount.invoke(tm);
            for (int i = 0; i < phoneCount; i++) {
                int state = (Integer) getState.invoke(tm, i);
                if (state == TelephonyManager.SIM_STATE_READY) {
                    simActive++;
                }
            }
            simNum = 1;
            if (phoneCount == 2) {
                simNum = 2;
            }
            if (simActive == 0) {
                simActive = 3;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            simNum = 1;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            simNum = 1;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            simNum = 1;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            simNum = 1;
        }
        clonedPackages = loadClonedPackages();
        // account_state starts at 2 and becomes 1 if any clone has exactly two accounts.
        // account_num is the highest account count over all clones and never below 1.
        // app_enable_num sums each clone's "enabled" value.
        int accountState = 2;
        int appEnabledNum = 0;
        int accountNum = 1;
        for (String pkg : clonedPackages) {
            int size = AccountRepository.getAccounts(pkg).size();
            if (size == 2) {
                accountState = 1;
            }
            accountNum = Math.max(accountNum, size);
            clonePrefs = context.getSharedPreferences(pkg, Context.MODE_MULTI_PROCESS);
            appEnabledNum += clonePrefs.getInt(PREF_APP_ENABLED, 0);
        }
        byte appActive = (byte) (PrefUtils.isEnabled() ? 1 : 2);
        byte protectionActive = (byte) (PrefUtils.isInUse() ? 1 : 2);
        // When the app is neither enabled nor in use but some clone has two accounts, both flags
        // are still reported as 1.
        if (appActive == 2 && protectionActive == 2 && accountState == 1) {
            appActive = 1;
            protectionActive = 1;
        }
        event.put("sim_num", simNum);
        event.put("sim_active", simActive);
        event.put("enable_state", appActive);
        event.put("app_enable_num", appEnabledNum);
        event.put("account_state", (byte) accountState);
        event.put("account_num", accountNum);
        event.put("use_state", protectionActive);
        event.send();
        // After sending, a clone whose "enabled" and "disabled" values are both 1 has both reset
        // to 0.
        for (String pkg : clonedPackages) {
            clonePrefs = context.getSharedPreferences(pkg, Context.MODE_MULTI_PROCESS);
            enabled = (clonePrefs.getInt(PREF_APP_ENABLED, 0) == 1);
            disabled = (clonePrefs.getInt(PREF_APP_DISABLED, 0) == 1);
            if (enabled && disabled) {
                clonePrefs.edit().putInt(PREF_APP_ENABLED, 0).putInt(PREF_APP_DISABLED, 0).commit();
            }
        }
        PrefUtils.setActiveFlag(false);
        if (PrefUtils.getAppList().size() == 0) {
            PrefUtils.setAppListFlag(false);
        }
    }

    /**
     * Reports each clone whose "enabled" value is 1 and that is due by its own "last_time". A
     * clone with no stored time falls back to the config prefs under the same key. The same event
     * object is filled and sent once per package.
     */
    private void reportActiveApps(ReportEvent event, long now) {
        Context context = config.getContext();

        boolean enabled;
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        clonedPackages = loadClonedPackages();
        for (String pkg : clonedPackages) {
            clonePrefs = context.getSharedPreferences(pkg, Context.MODE_MULTI_PROCESS);
            enabled = (clonePrefs.getInt(PREF_APP_ENABLED, 0) == 1);
            if (enabled && isReportDue(PREF_LAST_TIME, now, clonePrefs.getLong(PREF_LAST_TIME, 0))) {
                info = null;
                try {
                    info = pm.getPackageInfo(pkg, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "getPackageInfo fo " + pkg + " failed!");
                }
                // An uninstalled or unknown package is skipped without storing a time, so it is
                // checked again on the next run.
                if (info == null) {
                    continue;
                }
                clonePrefs.edit().putLong(PREF_LAST_TIME, now).commit();
                Log.i(TAG, "_appActive : " + pkg + " ver: " + info.versionName);
                // Any count above one is sent as 2; otherwise 1 is sent.
                int accountNum = AccountRepository.getAccounts(pkg).size() > 1 ? 2 : 1;
                event.put(PARAM_SUPPORT_APP, pkg);
                event.put(PARAM_APP_VERSION, info.versionName == null ? "0.0.0" : info.versionName);
                event.put(PARAM_ACCOUNT_NUM, accountNum);
                event.send();
            }
        }
    }

    /**
     * Sends each clone's login count, stored in the config prefs under its package name, then
     * zeroes it. It also clears all of that clone's prefs, including its enabled, disabled,
     * last-time and notification values, and finally resets InfocService.
     */
    private void reportLoginAccounts(ReportEvent event) {
        clonedPackages = loadClonedPackages();
        for (String pkg : clonedPackages) {
            event.put("login_app_type", pkg);
            event.put("login_account_num", configPrefs.getInt(pkg, 0));
            event.send();
            configPrefs.edit().putInt(pkg, 0).commit();
            clonePrefs = config.getContext().getSharedPreferences(pkg, Context.MODE_MULTI_PROCESS);
            clonePrefs.edit().clear().commit();
        }
        InfocService.reset();
    }

    private void reportNotificationBar(ReportEvent event) {
        clonedPackages = loadClonedPackages();
        for (String pkg : clonedPackages) {
            clonePrefs = config.getContext().getSharedPreferences(pkg, Context.MODE_MULTI_PROCESS);
            boolean state = clonePrefs.getBoolean(PREF_NOTBAR, false);
            // A clone is reported when its notbar flag is set, or when both its own notification
            // setting and the global notification-bar setting are on. The flag is then cleared.
            if (!state && (!PrefUtils.isNotificationEnabled(pkg) || !PrefUtils.isNotificationBarEnabled())) {
                continue;
            }
            event.put(PARAM_APP_NAME, pkg);
            event.send();
            clonePrefs.edit().putBoolean(PREF_NOTBAR, false).commit();
        }
    }

    /**
     * Sends seven events from stored counters without resetting them. Action types are 1 import, 2
     * photo, 3 video, 5 move and 6 delete; result 3 marks the cancel counters and 1 the rest.
     */
    private void reportPrivateAlbum(ReportEvent event) {
        int quantity = PrefUtils.getInt(PREF_PRIVATEALBUM_IMPORT_COUNT, 0);
        event.put("action_type", (byte) 1);
        event.put("action_result", (byte) 1);
        event.put("target_quantity", quantity);
        event.send();
        quantity = PrefUtils.getInt(PREF_PRIVATEALBUM_TAKE_PICTURE_COUNT, 0);
        event.put("action_type", (byte) 2);
        event.put("action_result", (byte) 1);
        event.put("target_quantity", quantity);
        event.send();
        quantity = PrefUtils.getInt(PREF_PRIVATEALBUM_TAKE_VIDEO_COUNT, 0);
        event.put("action_type", (byte) 3);
        event.put("action_result", (byte) 1);
        event.put("target_quantity", quantity);
        event.send();
        quantity = PrefUtils.getInt(PREF_PRIVATEALBUM_MOVE_COUNT, 0);
        event.put("action_type", (byte) 5);
        event.put("action_result", (byte) 1);
        event.put("target_quantity", quantity);
        event.send();
        quantity = PrefUtils.getInt(PREF_PRIVATEALBUM_MOVE_CANCEL_COUNT, 0);
        event.put("action_type", (byte) 5);
        event.put("action_result", (byte) 3);
        event.put("target_quantity", quantity);
        event.send();
        quantity = PrefUtils.getInt(PREF_PRIVATEALBUM_DELETE_COUNT, 0);
        event.put("action_type", (byte) 6);
        event.put("action_result", (byte) 1);
        event.put("target_quantity", quantity);
        event.send();
        quantity = PrefUtils.getInt(PREF_PRIVATEALBUM_DELETE_CANCEL_COUNT, 0);
        event.put("action_type", (byte) 6);
        event.put("action_result", (byte) 3);
        event.put("target_quantity", quantity);
        event.send();
    }


    /**
     * Posts a service check at once; the handler drops any pending duplicate before it runs.
     */
    void requestServiceReport() {
        Message.obtain(handler, MSG_REPORT_SERVICE).sendToTarget();
    }

    private void reportServiceIfDue() {
        if (config.getReportLevel() != ReportLevel.NONE) {
            long now = System.currentTimeMillis();
            // Unlike sendReport, the time is stored only after the event has been sent.
            if (isReportDue(PREF_SERVICE_LAST_REPORT, now, 0)) {
                reportMainActive();
                configPrefs.edit().putLong(PREF_SERVICE_LAST_REPORT, now).commit();
            }
        }
    }

    private void reportMainActive() {
        ReportEvent event = new ReportEvent(reporter, REPORT_ACTIVE);
        PackageInfo info = null;
        Context context = config.getContext();
        try {
            info = context.getPackageManager().getPackageInfo("com.talvalia.appclonemultiaccount", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPackageInfo com.talvalia.appclonemultiaccount failed!");
        }
        // Network state is 2 on Wi-Fi, 1 on mobile data and 0 otherwise.
        byte networkState = (byte) (SupportUtils.isWifiConnected(context) ? 2 : SupportUtils.isMobileConnected(context) ? 1 : 0);
        // If the package info is missing, the install time is 0, so survival counts days from the
        // epoch. Days are cast to short and clamped at 0.
        long firstInstallTime = info != null ? info.firstInstallTime : 0;
        Short survivalDays = (short) ((System.currentTimeMillis() - firstInstallTime) / DateUtils.DAY_IN_MILLIS);
        survivalDays = survivalDays < 0 ? 0 : survivalDays;
        StatisticsReporter.flush();
        event.put("survival", survivalDays.shortValue());
        // Both times are sent as whole seconds cast to int.
        event.put("activetime", (int) (System.currentTimeMillis() / 1000));
        event.put("installtime", (int) (firstInstallTime / 1000));
        event.put("net_state", networkState);
        event.send();
    }

    // Weekly reports need seven days; others are due once their interval has passed or the day has changed.
    private boolean isReportDue(String pref, long now, long last) {
        // A non-zero last time passed in, such as a clone's own time, is used as is; only 0 reads
        // the config prefs.
        if (last == 0) {
            last = configPrefs.getLong(pref, 0);
        }
        boolean isDue;
        if (pref.equals(PREF_WEEKLY_LAST_REPORT)) {
            isDue = last == 0 || (now - last) >= (REPORT_PERIOD * 7);
        } else if (pref.equals(PREF_APP_LAST_REPORT)) {
            // Always due here; active-app reports check timing per package instead.
            isDue = true;
        } else {
            // The limit is six hours for service and main reports and one day otherwise. Inside
            // it, a report is still due if the day of the month has changed. For example, 22:00
            // followed by 02:00 the next day is only four hours apart, but the report is due.
            // Because the limit is at most one day, comparing the day of the month is enough.
            long threshold = (pref.equals(PREF_SERVICE_LAST_REPORT) || pref.equals(PREF_MAIN_LAST_REPORT)) ? REPORT_PERIOD / 4 : REPORT_PERIOD;
            if (last != 0 && (now - last) < threshold) {
                Calendar today = Calendar.getInstance();
                int dayOfToday = today.get(Calendar.DAY_OF_MONTH);
                today.setTimeInMillis(last);
                int lastDay = today.get(Calendar.DAY_OF_MONTH);
                isDue = lastDay != dayOfToday;
            } else {
                isDue = true;
            }
        }
        return isDue;
    }

    /**
     * Returns an empty list if PluginManager2 returns null or throws RemoteException.
     */
    private static List<String> loadClonedPackages() {
        List<String> result = new ArrayList<>();
        try {
            List<PackageInfo> apps = PluginManager2.getInstance().getInstalledPackages(0);
            if (apps != null) {
                for (PackageInfo info : apps) {
                    LogUtils.log(TAG, "app in cloned list: " + info.packageName);
                    result.add(info.packageName);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    private class ReportHandler extends Handler {

        ReportHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_REPORT_SERVICE:
                    // Removes queued service messages so network triggers and the timer leave one
                    // pending check, then re-arms it for six hours later.
                    removeMessages(msg.what);
                    reportServiceIfDue();
                    sendMessageDelayed(Message.obtain(handler, msg.what), REPORT_PERIOD / 4);
                    break;
                case MSG_REPORT_ACTIVE:
                    String action = (String) msg.obj;
                    reportIfDue(action);
                    // Re-posts the same action after a week for login reports, six hours for the
                    // main function report, and one day for the rest.
                    long period = action.equals(REPORT_LOGIN_WEEK) ? REPORT_PERIOD * 7 : (action.equals(REPORT_FUNC_ACTIVE) ? REPORT_PERIOD / 4 : REPORT_PERIOD);
                    sendMessageDelayed(Message.obtain(handler, msg.what, action), period);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
