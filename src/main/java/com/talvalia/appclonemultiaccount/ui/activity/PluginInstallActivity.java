/*
 * Runs the clone-install screen for one package named in the launch intent: it starts installation
 * through PackageUtils when needed, animates a progress bar, and once the bar passes 100 records
 * the package, installs its associated plugins, notifies other components and plays a success
 * sequence. Progress comes from a TimerTask ticking every 20 ms on the timer thread, which reads
 * pluginInstalled, set by onCreate or installReceiver, to choose between slowing down and moving
 * at the base speed. Past 100 the task stops the timer and posts message 0, whose main-thread
 * handling broadcasts completion and calls onFakeInstallFinished. releaseResources, run on cancel
 * and in onDestroy, unregisters the receiver, stops the timer and clears pending handler messages.
 */
package com.talvalia.appclonemultiaccount.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.application.AppCloneManager;
import com.talvalia.appclonemultiaccount.service.SecondaryAccountService;
import com.talvalia.appclonemultiaccount.utils.DimenUtils;
import com.talvalia.appclonemultiaccount.utils.LogUtils;
import com.talvalia.appclonemultiaccount.utils.PackageUtils;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PluginInstallActivity extends Activity {
    public static final String TAG = LogUtils.getTag(PluginInstallActivity.class);

    private RelativeLayout installingLayout;
    private RelativeLayout installedLayout;
    private RelativeLayout cancelLayout;
    private TextView appNameText;
    private ImageView appIcon;
    private ImageView successBg;
    private ImageView successNotification;
    private TextView installingText;
    private TextView installedText;
    private Button startButton;
    private ImageView clonedMark;
    private ProgressBar progressBar;

    private String packageName;
    private String appLabel;

    /**
     * Read from "extra_private_app"; it picks the private strings and makes the success sequence
     * end by finishing after 333 ms instead of showing the start button.
     */
    private boolean isPrivateApp = false;

    /**
     * A cancelled Timer cannot be scheduled again, so the progress run happens at most once per
     * activity instance.
     */
    private Timer progressTimer = new Timer();
    /**
     * Written on the main thread (onCreate, installReceiver) and read on the timer thread; while
     * false, the bar keeps slowing past each threshold, and once true it moves at 0.5 per tick.
     */
    private boolean pluginInstalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_install);
        // This name is the key for every preference, broadcast and service call below.
        packageName = getIntent().getStringExtra("key_appclone_package_name");
        appLabel = PackageUtils.getAppName(PluginInstallActivity.this, packageName);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("extra_private_app")) {
            isPrivateApp = intent.getBooleanExtra("extra_private_app", false);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talvalia.doirplugin.PACKAGE_ADDED");
        filter.addAction("action_plugin_installed");
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);

        startButton = (Button)findViewById(R.id.btn_start);
        installingLayout = (RelativeLayout)findViewById(R.id.layout_installing);
        cancelLayout = (RelativeLayout)findViewById(R.id.layout_cancel);
        appNameText = (TextView)findViewById(R.id.txt_app_name);
        appIcon = (ImageView)findViewById(R.id.img_app_icon);
        successBg = (ImageView)findViewById(R.id.img_success_bg);
        clonedMark = (ImageView)findViewById(R.id.img_cloned_mark);
        installingText = (TextView)findViewById(R.id.txt_installing);
        installedText = (TextView)findViewById(R.id.txt_installed);
        progressBar = (ProgressBar)findViewById(R.id.circularProgressbar);
        installedLayout = (RelativeLayout)findViewById(R.id.layout_installed);
        successNotification = (ImageView)findViewById(R.id.img_install_success_notification);

        installedLayout.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.INVISIBLE);
        clonedMark.setVisibility(View.INVISIBLE);

        // A locale whose country is "CN" selects the alternate notification drawable.
        if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
            successNotification.setImageResource(R.drawable.install_success_notification_cn);
        } else {
            successNotification.setImageResource(R.drawable.install_success_notification);
        }

        appNameText.setText(appLabel);
        appIcon.setBackground(PackageUtils.getAppIcon(packageName));

        if (isPrivateApp) {
            installingText.setText(String.format(getString(R.string.private_plugin_installing), appLabel));
            installedText.setText(String.format(getString(R.string.private_plugin_installed), appLabel));
        } else {
            installingText.setText(String.format(getString(R.string.plugin_installing), appLabel));
            installedText.setText(String.format(getString(R.string.plugin_installed), appLabel));
        }

        installedText.setVisibility(View.INVISIBLE);

        // A full secondary progress draws the whole track, while primary progress starts at 0 and
        // is driven by the timer task.
        progressBar.setSecondaryProgress(100);
        progressBar.setProgress(0);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                releaseResources();
                LogUtils.log(TAG, "cancel installing...");
                finish();
            }
        });

        // An already installed package sets pluginInstalled up front, so the bar runs straight at
        // 0.5 per tick: progress first exceeds 100 on tick 201, about 4 s, then message 0 follows
        // 333 ms later.
        if (!PackageUtils.isInstalled(packageName)) {
            PackageUtils.installPackage(packageName);
        } else {
            PrefUtils.setPackageInstalled(packageName, true);
            pluginInstalled = true;
        }

        // Fake progress: each time the threshold is passed before the plugin is installed,
        // the threshold moves halfway to 100 and the speed is gradually halved
        final TimerTask progressTask = new TimerTask() {
            // These fields hold state between ticks and are touched only on the timer thread; the
            // UI sees progress through runOnUiThread.
            double threshold = 50;
            double progress = 0;
            double speed = 0.5;
            double nextSpeed;
            double speedStep;
            boolean accelerating = false;

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bar shows the value from before this tick's increment, truncated to
                        // int.
                        progressBar.setProgress((int)progress);
                    }
                });

                // Once accelerating, speed falls by speedStep each tick and is clamped at
                // nextSpeed. Trace without install: progress is 0.5 per tick, exceeds 50 at 50.5,
                // then threshold becomes 75, nextSpeed 0.25 and speedStep 0.0125, so 20 ticks
                // later speed rests at 0.25 until the next crossing.
                if (accelerating) {
                    double tempNextSpeed = speed - speedStep;
                    if (tempNextSpeed < nextSpeed) {
                        speed = nextSpeed;
                    } else {
                        speed = tempNextSpeed;
                    }
                } else {
                    // Until the first threshold is crossed, speed and threshold are held at their
                    // starting values.
                    speed = 0.5;
                    threshold = 50;
                }

                if (pluginInstalled) {
                    // Installation overrides any slowdown in progress, since this runs after the
                    // acceleration step.
                    speed = 0.5;
                } else if (progress > threshold) {
                    accelerating = true;
                    // The threshold moves halfway to 100 each crossing: 50, 75, 87.5, and so on.
                    threshold = 100 - (100 - threshold)/2;
                    nextSpeed = speed/2;
                    // The halving is spread over 20 ticks, 400 ms at the 20 ms period.
                    speedStep = (speed - nextSpeed)/20;
                    LogUtils.log(TAG, "---------------------------");
                    LogUtils.log(TAG, "threshold=" + threshold);
                    LogUtils.log(TAG, "speed=" + speed);
                    LogUtils.log(TAG, "nextSpeed=" + nextSpeed);
                    LogUtils.log(TAG, "speedStep=" + speedStep);
                    LogUtils.log(TAG, "---------------------------");
                }
                progress += speed;
                // Cancelling from inside the running task stops further ticks; the 333 ms delay on
                // message 0 lets the last frame show before the success sequence.
                if (progress > 100) {
                    progressTimer.cancel();
                    handler.sendEmptyMessageDelayed(0, 333);
                }
            }
        };

        Animation progressAnim = AnimationUtils.loadAnimation(PluginInstallActivity.this, R.anim.progress_fade_in);
        progressAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Ticks start only after the fade-in ends, one every 20 ms; a cancel before then
                // has already stopped the timer.
                if (!isFinishing()) {
                    progressTimer.scheduleAtFixedRate(progressTask, 0, 20);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Starting this fade-in is what eventually schedules the timer, through the listener
        // above.
        progressBar.startAnimation(progressAnim);
    }

    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.log(TAG, "package action = " + action);
            String packageName = intent.getData().getHost();
            LogUtils.log(TAG, "package name = " + packageName);
            if (action.equals("com.talvalia.doirplugin.PACKAGE_ADDED") || action.equals("action_plugin_installed")) {
                // The local packageName shadows the field, so the activity's own package is
                // reached through PluginInstallActivity.this; broadcasts for other packages are
                // ignored.
                if (packageName.equals(PluginInstallActivity.this.packageName)) {
                    pluginInstalled = true;
                }
            }
        }
    };

    /**
     * Created on the main thread with the activity, so its messages run there: 0 comes from the
     * timer task at the end of progress, 1 finishes the activity after a private-app success.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The list screen's receiver listens for this action to drop the package from
                    // its list.
                    Intent intent = new Intent("plugin_installed without_cancel");
                    intent.setData(Uri.parse("package://" + packageName));
                    sendBroadcast(intent);
                    onFakeInstallFinished();
                    break;
                case 1:
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /**
     * The receiver field is set to null after unregistering, so cancel followed by onDestroy does
     * not unregister twice. A pending finish sequence is dropped along with the timer.
     */
    private void releaseResources() {
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
            installReceiver = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        // A null token removes every pending message and callback, including a queued message 0 or
        // 1.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Skips empty names and packages already reported as cloned. For a plugin it marks the plugin
     * installed, but hides and stores as associated app this screen's own package (the field, not
     * the argument), then broadcasts "plugin_installed without_cancel" for the plugin.
     */
    private void installPlugin(String packageName) {
        if (!TextUtils.isEmpty(packageName) && !PrefUtils.isAppCloned(packageName)) {
            if (!PackageUtils.isInstalled(packageName)) {
                PackageUtils.installPackage(packageName);
            }
            PrefUtils.setPackageInstalled(packageName, true);
            PrefUtils.setPackageVisible(this.packageName, false);
            PrefUtils.putString("key_display_associate_app", this.packageName);
            Intent intent = new Intent("plugin_installed without_cancel");
            intent.setData(Uri.parse("package://" + packageName));
            sendBroadcast(intent);
        }
    }

    /**
     * A null or empty list does nothing; otherwise each name goes through installPlugin in order.
     */
    private void installPlugins(List<String> packageNames) {
        if (packageNames != null && !packageNames.isEmpty()) {
            for (String packageName : packageNames) {
                installPlugin(packageName);
            }
        }
    }

    /**
     * Runs on the main thread from message 0. The plugin lists come from AppCloneManager keyed by
     * this package, and a null list is ignored by installPlugins.
     */
    private void onFakeInstallFinished() {
        LogUtils.log(TAG, "handleFakeInstallFinished");
        PrefUtils.setPackageInstalled(packageName, true);

        installPlugins(AppCloneManager.appPlugins.get(packageName));
        installPlugins(AppCloneManager.extraPlugins.get(packageName));

        // Announces the finished clone to any component listening for this action, with the
        // package in the data URI.
        Intent intent = new Intent("com.talvalia.doirplugin.PACKAGE_ADDED");
        intent.setData(Uri.parse("package://" + packageName));
        sendBroadcast(intent);

        Intent serviceIntent = new Intent(PluginInstallActivity.this, SecondaryAccountService.class);
        // The service gets exactly one target extra: the app-lock monitor key when app lock is
        // enabled for this package, otherwise the plain monitor key.
        if (AppCloneManager.getInstance().isAppLockEnabled(packageName)) {
            serviceIntent.putExtra("add_applock_monitor_target", packageName);
        } else {
            serviceIntent.putExtra("add_app_monitor_target", packageName);
        }
        startService(serviceIntent);

        LogUtils.log(TAG, "add app shortcut for " + packageName + " automatically when enable clone feature.");

        PrefUtils.setCloneFeatureEnabled(true);

        // Durations are in milliseconds; fill-after keeps each view in its end state, and
        // fill-before holds the start state until the animation begins.
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(999);
        fadeOut.setFillAfter(true);

        // One instance is shared by approve, startIn, successBg and installedText.
        AlphaAnimation fadeInShort = new AlphaAnimation(0f, 1f);
        fadeInShort.setDuration(333);
        fadeInShort.setFillAfter(true);
        fadeInShort.setFillBefore(true);

        AlphaAnimation fadeOutMid = new AlphaAnimation(1f, 0f);
        fadeOutMid.setDuration(666);
        fadeOutMid.setFillAfter(true);

        // Grows from nothing to full size around the view's centre.
        ScaleAnimation bounce = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        bounce.setDuration(333);
        bounce.setFillAfter(true);
        bounce.setFillBefore(true);

        // Slides up from 70 dp below into its resting position.
        TranslateAnimation up = new TranslateAnimation(0, 0, DimenUtils.dpToPx(PluginInstallActivity.this, 70),0);
        up.setDuration(333);
        up.setFillAfter(true);
        up.setFillBefore(true);

        // true makes the set's children share one interpolator.
        final AnimationSet approve = new AnimationSet(true);
        approve.addAnimation(bounce);
        approve.addAnimation(fadeInShort);

        final AnimationSet startIn = new AnimationSet(true);
        startIn.addAnimation(up);
        startIn.addAnimation(fadeInShort);

        // Launches the cloned app, enables it and broadcasts a refresh only if it was not yet
        // enabled, then closes the screen.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            PackageUtils.launchApp(packageName, null, true, 1);
            if (!PrefUtils.isAppEnabled(packageName)) {
                PrefUtils.setAppEnabled(packageName, true);

                Intent intent = new Intent("com.secondaccount.intent.action.RefreshApp");
                intent.putExtra("key_appclone_package_name", packageName);
                sendBroadcast(intent);
            }
            finish();
            }
        });
        // If the first-install flag is set, it is cleared and only the check mark plays, followed
        // by a 666 ms wait that swaps layouts or finishes a private app; otherwise the full
        // cross-fade sequence below runs.
        if(PrefUtils.getBoolean("key_first_plugin_installed", false)) {
            PrefUtils.putBoolean("key_first_plugin_installed", false);
            approve.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isPrivateApp) {
                                // Private apps end by finishing through message 1 instead of
                                // showing the start button.
                                handler.sendEmptyMessageDelayed(1, 333);
                            } else {
                                installingLayout.setVisibility(View.INVISIBLE);
                                installedLayout.setVisibility(View.VISIBLE);
                                startButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 666);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            clonedMark.startAnimation(approve);
            clonedMark.setVisibility(View.VISIBLE);
        } else {
            // The bar fades out over 999 ms while the success background fades in over 333 ms;
            // when the 666 ms fade of the cancel control and installing text ends, the installed
            // text fades in, the mark bounces in, and the start button slides up or a private app
            // finishes.
            successBg.setVisibility(View.VISIBLE);
            progressBar.startAnimation(fadeOut);
            successBg.startAnimation(fadeInShort);
            fadeOutMid.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    installedText.startAnimation(fadeInShort);
                    clonedMark.startAnimation(approve);
                    clonedMark.setVisibility(View.VISIBLE);
                    if (isPrivateApp) {
                        handler.sendEmptyMessageDelayed(1, 333);
                    } else {
                        startButton.startAnimation(startIn);
                        startButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Both views share fadeOutMid, so they fade together and its listener drives the next
            // step.
            cancelLayout.startAnimation(fadeOutMid);
            installingText.startAnimation(fadeOutMid);
        }
    }
}
