package com.talvalia.appclonemultiaccount.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.talvalia.appclonemultiaccount.HandlerHolder;
import com.talvalia.appclonemultiaccount.utils.LogUtils;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;

/**
 * Keeps the packages the app watches: app monitor targets, app-lock monitor targets and the apps
 * that got a home-screen shortcut, each asked for through a String extra holding the package.
 * Watching the targets while they run is the sandbox engine's part on a device.
 */
public class SecondaryAccountService extends Service {
    private static final String TAG = LogUtils.getTag(SecondaryAccountService.class);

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
        if (intent != null) {
            String pkg;
            if ((pkg = intent.getStringExtra("add_app_monitor_target")) != null) {
                PrefUtils.setAppMonitored(pkg, true);
            }
            if ((pkg = intent.getStringExtra("remove_app_monitor_target")) != null) {
                PrefUtils.setAppMonitored(pkg, false);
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
