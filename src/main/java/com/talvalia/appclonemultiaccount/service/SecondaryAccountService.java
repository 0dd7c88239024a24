/*
 * Sticky service that turns package extras of its start intents into stored flags and posts or
 * cancels one notification per package. onCreate publishes its handler through HandlerHolder and
 * onDestroy clears it, so other code finds the handler only while the service lives. Adding a
 * monitor target for a package that is already cloned posts a notification with three actions.
 * Each action opens AccountSwitchActivity with a choice and the matching account id, looked up
 * among AccountRepository's accounts for that package.
 */
package com.talvalia.appclonemultiaccount.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.talvalia.appclonemultiaccount.HandlerHolder;
import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.monitor.AccountInfo;
import com.talvalia.appclonemultiaccount.ui.activity.AccountSwitchActivity;
import com.talvalia.appclonemultiaccount.utils.AccountRepository;
import com.talvalia.appclonemultiaccount.utils.LogUtils;
import com.talvalia.appclonemultiaccount.utils.PackageUtils;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;

/**
 * Keeps the packages the app watches: app monitor targets, app-lock monitor targets and the apps
 * that got a home-screen shortcut, each asked for through a String extra holding the package.
 * Each watched clone gets a notification whose choices AccountSwitchActivity carries out. Watching
 * the targets while they run is the sandbox engine's part on a device.
 */
public class SecondaryAccountService extends Service {
    private static final String TAG = LogUtils.getTag(SecondaryAccountService.class);
    private static final int ACCOUNT_NOTIFICATION_ID = 1;
    // AccountSwitchActivity's ClickAccountIcon values: home, the device app's own account, the clone's.
    private static final int[] ACCOUNT_CHOICES = {-1, 0, 1};
    /**
     * Labels line up by index with ACCOUNT_CHOICES, so the two arrays must keep the same length
     * and order.
     */
    private static final int[] ACCOUNT_CHOICE_LABELS = {R.string.account_switch_home,
            R.string.account_switch_device, R.string.account_switch_clone};

    /**
     * It only logs what it receives; built with no looper argument, it binds to the looper of the
     * thread that constructs the service.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.log(TAG, "message " + msg.what + " " + msg.obj);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerHolder.setHandler(mHandler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart can deliver a null intent, which is skipped here.
        if (intent != null) {
            String pkg;
            // Each extra is checked on its own, so one intent may change several targets; an
            // intent holding both add_app_monitor_target and shortcut_added updates both flags.
            if ((pkg = intent.getStringExtra("add_app_monitor_target")) != null) {
                PrefUtils.setAppMonitored(pkg, true);
                if (PrefUtils.isAppCloned(pkg)) {
                    showAccountNotification(pkg);
                }
            }
            if ((pkg = intent.getStringExtra("remove_app_monitor_target")) != null) {
                // Cancelling uses the same package tag and id as the notify call below, so only
                // that package's notification is removed.
                PrefUtils.setAppMonitored(pkg, false);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(pkg, ACCOUNT_NOTIFICATION_ID);
            }
            if ((pkg = intent.getStringExtra("add_applock_monitor_target")) != null) {
                PrefUtils.setAppLockEnabled(pkg, true);
            }
            if ((pkg = intent.getStringExtra("remove_applock_monitor_target")) != null) {
                PrefUtils.setAppLockEnabled(pkg, false);
            }
            if ((pkg = intent.getStringExtra("shortcut_added")) != null) {
                PrefUtils.setShortcutAdded(pkg, true);
            }
        }
        return START_STICKY;
    }

    private void showAccountNotification(String pkg) {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.main_icon)
                .setContentTitle(PackageUtils.getAppName(this, pkg))
                .setContentText(getString(R.string.account_switch_text));
        // Each action gets its own request code i. The three intents differ only in their extras,
        // which PendingIntent matching ignores, so with a single code FLAG_UPDATE_CURRENT would
        // make all actions share the last intent.
        for (int i = 0; i < ACCOUNT_CHOICES.length; i++) {
            // Account types: 1 the device app's own, 2 the clone's; going home takes none.
            Intent intent = new Intent(this, AccountSwitchActivity.class)
                    .setData(Uri.parse("package://" + pkg))
                    .putExtra("ClickAccountIcon", ACCOUNT_CHOICES[i])
                    .putExtra("app_name", pkg)
                    .putExtra("account_name", getAccountId(pkg, ACCOUNT_CHOICES[i] + 1));
            builder.addAction(0, getString(ACCOUNT_CHOICE_LABELS[i]),
                    PendingIntent.getActivity(this, i, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(pkg, ACCOUNT_NOTIFICATION_ID, builder.build());
    }

    /**
     * Returns the id of the first account of the package with the given type, or null when none
     * matches; the clone choice 1, for example, asks for type 2.
     */
    private static String getAccountId(String pkg, int type) {
        for (AccountInfo account : AccountRepository.getAccounts(pkg)) {
            if (account.getAccountType() == type) {
                return account.getAccountId();
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        HandlerHolder.setHandler(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
