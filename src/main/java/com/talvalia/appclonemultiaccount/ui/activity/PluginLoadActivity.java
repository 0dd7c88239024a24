/*
 * Shows a loading screen while a cloned app is launched inside the sandbox, then starts that app's
 * intent. handleIntent takes the target intent and arms a 15-second finish timeout. If
 * PluginManager2 is already connected, it posts the launch one second later; otherwise it
 * registers a ServiceConnection that posts the launch once the connection comes up.
 * ActivityResumeReceiver finishes this screen when an ACTIVITY_RESUME broadcast names some other
 * component. onDestroy removes the connection, the receiver and both pending runnables, so none of
 * them outlives the activity.
 */
package com.talvalia.appclonemultiaccount.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.application.AppCloneManager;
import com.talvalia.appclonemultiaccount.utils.PackageUtils;
import com.talvalia.helper.AccountUtils;
import com.talvalia.sandbox.reflect.MethodUtils;
import com.talvalia.sandbox.pm.PluginManager2;

public class PluginLoadActivity extends Activity {
    private String packageName;
    private Intent launchIntent;
    /**
     * Created during construction with no looper argument, so it binds to the constructing
     * thread's looper; both runnables run on that thread.
     */
    private Handler handler = new Handler();

    private ProgressBar progressBar;
    private ImageView successImage;
    private ImageView appIcon;
    private TextView tipsText;
    /**
     * Timeout of 15000 ms, or 15 s. It is restarted on every handleIntent call and again when the
     * service connects.
     */
    private final int timeoutMillis = 15000;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregistering a receiver that was never registered throws.
     */
    private ActivityResumeReceiver receiver = new ActivityResumeReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        setContentView(R.layout.activity_plugin_load);
        progressBar = (ProgressBar)findViewById(R.id.loading);
        progressBar.setIndeterminate(true);

        successImage = (ImageView)findViewById(R.id.img_success_bg2);
        appIcon = (ImageView)findViewById(R.id.img_app_icon);
        tipsText = (TextView)findViewById(R.id.txt_launch_tips);

        // Registered before handleIntent runs, so the receiver is already listening by the time
        // any launch can be posted.
        receiver.register(this);

        // In the connected case with no target intent, this finishes the activity immediately, and
        // the rest of onCreate still runs on a finishing activity.
        handleIntent(getIntent());

        // The package name is read from a copy of the launching intent. If the extra is missing,
        // packageName is null: the empty check below guards only the isPrivateApp call, while the
        // icon and name lookups still receive null.
        Intent intent = new Intent(getIntent());

        // Any failure while setting up the header is printed and ignored. The launch already
        // scheduled by handleIntent is not affected.
        try {

            packageName = intent.getStringExtra("key_appclone_package_name");

            appIcon.setBackground(PackageUtils.getAppIcon(packageName));
            if (!TextUtils.isEmpty(packageName) && AppCloneManager.getInstance().isPrivateApp(packageName)) {
                tipsText.setText(String.format(getString(R.string.private_plugin_launching),
                        PackageUtils.getAppName(this, packageName)));
            } else {
                tipsText.setText(String.format(getString(R.string.plugin_launching),
                        PackageUtils.getAppName(this, packageName)));
            }

            // Scales from 0 to full size around the view's centre, one 2000 ms cycle repeated
            // forever.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF,0.5f);
            scaleAnimation.setDuration(2000);
            scaleAnimation.setRepeatMode(ScaleAnimation.RESTART );
            scaleAnimation.setRepeatCount(ScaleAnimation.INFINITE);

            // Fades from transparent to opaque on the same 2000 ms cycle, so the image grows and
            // fades in together on every repeat.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(2000);
            alphaAnimation.setRepeatMode(ScaleAnimation.RESTART );
            alphaAnimation.setRepeatCount(ScaleAnimation.INFINITE);

            // true makes both children share the set's interpolator.
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);

            successImage.startAnimation(animationSet);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void handleIntent(Intent intent) {
        // A null target leaves the previous launchIntent in place, so a later onNewIntent without
        // a target can relaunch the earlier app.
        Intent requestIntent = AccountUtils.getTargetIntent(intent);
        if (requestIntent != null) {
            launchIntent = requestIntent;
        }

        // Removing before posting restarts the timeout instead of stacking a second one.
        handler.removeCallbacks(finishRunnable);
        handler.postDelayed(finishRunnable , timeoutMillis);

        if(PluginManager2.getInstance().isConnected()) {
            if (launchIntent == null) {
                finish();
            } else {
                handler.removeCallbacks(launchRunnable);
                // Removing first keeps at most one launch pending. The runnable reads launchIntent
                // when it runs, so it uses the newest intent.
                handler.postDelayed(launchRunnable, 1000);
            }
        }else if(serviceConnection == null){
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The launch is posted without a null check on launchIntent. If there is no
                    // target, launchRunnable does nothing and the restarted timeout finishes the
                    // screen.
                    handler.removeCallbacks(launchRunnable);
                    handler.postDelayed(launchRunnable, 1000);
                    handler.removeCallbacks(finishRunnable);
                    handler.postDelayed(finishRunnable , timeoutMillis);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };
            PluginManager2.getInstance().addServiceConnection(serviceConnection);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping cancels the timeout; a pending launchRunnable is not removed here, only in
        // onDestroy.
        handler.removeCallbacks(finishRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(serviceConnection != null){
            // Unregistered from the manager before the field is cleared, so the manager keeps no
            // reference to a destroyed activity's callback.
            PluginManager2.getInstance().removeServiceConnection(serviceConnection);
            serviceConnection = null;
        }
        receiver.unregister(this);
        // Both callbacks are removed, so neither a launch nor a finish fires after destruction.
        handler.removeCallbacks(finishRunnable);
        handler.removeCallbacks(launchRunnable);
    }

    /**
     * Finishes this screen when a broadcast with the ACTIVITY_RESUME action carries an
     * ActivityInfo for a component other than this activity.
     */
    private class ActivityResumeReceiver extends BroadcastReceiver {

        void register(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.talvalia.sandbox.action.ACTIVITY_RESUME");
            context.registerReceiver(this, filter);
        }

        void unregister(Context context) {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                ActivityInfo info = intent.getParcelableExtra("com.talvalia.sandbox.OldInfo");
                if (info != null) {
                    ComponentName componentName = new ComponentName(info.packageName, info.name);
                    ComponentName selfComponentName = PluginLoadActivity.this.getComponentName();
                    // ComponentName equality compares both the package and the class name, so this
                    // activity's own resume is ignored.
                    if (!componentName.equals(selfComponentName)) {
                        PluginLoadActivity.this.finish();
                    }
                }
            }
        }
    }

    /**
     * Starts the target intent in a new, cleared task. The screen is not finished here; the
     * timeout or the resume receiver closes it.
     */
    Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            if (launchIntent != null) {
                try {
                    // Calls getViewRootImpl and then setDrawDuringWindowsAnimating(true) through
                    // reflection. Any exception is printed and the launch still goes ahead.
                    Object viewRootImpl = MethodUtils.invoke(progressBar,"getViewRootImpl");
                    if (viewRootImpl != null) {
                        MethodUtils.invoke(viewRootImpl ,"setDrawDuringWindowsAnimating", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // setFlags replaces every flag the target intent carried. NEW_TASK together with
                // CLEAR_TASK starts the app in a fresh task with any existing activities of that
                // task cleared.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(launchIntent);
                PluginLoadActivity.this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }

        }
    };

    /**
     * Posted as the timeout: it closes the loading screen whether or not the launch happened.
     */
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            PluginLoadActivity.this.finish();
        }
    };
    /**
     * Non-null only from registration while disconnected until onDestroy, so it also acts as the
     * flag that prevents a second registration.
     */
    ServiceConnection serviceConnection = null;

}
