/*
 * Checks the clone install screen for the fixture app. Opening it installs the clone at once. A
 * progress bar then fills to 100 on a timer thread before the cloned mark and the start button
 * appear. Broadcasts and a monitor service start announce the clone, and the start button launches
 * it through the plugin load screen. The two cancel tests check that cancelling finishes the
 * screen, freezes or never starts the progress, and sends no installed broadcast. tearDown removes
 * the installed plugin each time.
 */
package com.talvalia.appclonemultiaccount.ui.activity;

import static com.talvalia.appclonemultiaccount.ui.activity.FlowFixture.PKG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.service.SecondaryAccountService;
import com.talvalia.appclonemultiaccount.utils.PackageUtils;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;
import com.talvalia.helper.AccountUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginInstallActivityTest {

    @After
    public void tearDown() throws Exception {
        FlowFixture.tearDown();
    }

    private static PluginInstallActivity open() {
        return Robolectric.buildActivity(PluginInstallActivity.class,
                new Intent().putExtra("key_appclone_package_name", PKG)).setup().get();
    }

    /** The progress steps on a Timer thread every 20 ms; the screen's animations run on the main looper. */
    private static void runFor(int millis) throws InterruptedException {
        // Real sleeps let the timer thread advance, while idleFor runs the main looper's
        // animations and posted updates for the same span. millis is rounded down to 50 ms steps,
        // so runFor(120) runs two steps and runFor(30) runs none.
        for (int i = 0; i < millis / 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void installsTheCloneShowsSuccessAndStartLaunchesIt() throws Exception {
        Application app = FlowFixture.appAndSandbox();
        PluginInstallActivity activity = open();
        // The clone already counts as installed right after setup, before any progress is shown.
        assertTrue(PackageUtils.isInstalled(PKG));

        View start = activity.findViewById(R.id.btn_start);
        // Waits up to 300 steps of about 50 ms, roughly 15 seconds, for the start button to show,
        // and stops as soon as it does.
        for (int i = 0; i < 300 && start.getVisibility() != View.VISIBLE; i++) {
            runFor(50);
        }
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.circularProgressbar)).getProgress());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_cloned_mark).getVisibility());
        assertEquals(View.VISIBLE, start.getVisibility());
        List<String> sent = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Each broadcast is flattened to "action data", so action and package URI are matched
            // together.
            sent.add(intent.getAction() + " " + intent.getDataString());
        }
        assertTrue(sent.contains("plugin_installed without_cancel package://" + PKG));
        assertTrue(sent.contains("com.talvalia.doirplugin.PACKAGE_ADDED package://" + PKG));
        assertTrue(PrefUtils.isAppCloned(PKG));
        List<Intent> services = shadowOf(app).getAllStartedServices();
        // The monitor request must be the most recent service start.
        Intent monitor = services.get(services.size() - 1);
        assertEquals(SecondaryAccountService.class.getName(), monitor.getComponent().getClassName());
        assertEquals(PKG, monitor.getStringExtra("add_app_monitor_target"));

        start.performClick();
        assertTrue(PrefUtils.isAppEnabled(PKG));
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(PluginLoadActivity.class.getName(), launched.getComponent().getClassName());
        assertEquals(FlowFixture.MAIN, AccountUtils.getTargetIntent(launched).getComponent());
        // Index sent.size() is the first broadcast after those recorded before the tap. That
        // broadcast must be the refresh sent by the start button.
        assertEquals("com.secondaccount.intent.action.RefreshApp", shadowOf(app).getBroadcastIntents().get(sent.size()).getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelClosesTheScreenAndStopsTheProgress() throws Exception {
        FlowFixture.appAndSandbox();
        PluginInstallActivity activity = open();
        ProgressBar bar = (ProgressBar) activity.findViewById(R.id.circularProgressbar);
        // After about a second the timer must have moved the bar.
        runFor(1000);
        assertTrue(bar.getProgress() > 0);

        activity.findViewById(R.id.layout_cancel).performClick();
        assertTrue(activity.isFinishing());
        // The 100 ms let updates already queued land before the bar is read. The following 500 ms
        // must leave it unchanged.
        runFor(100);
        int stoppedAt = bar.getProgress();
        runFor(500);
        assertEquals(stoppedAt, bar.getProgress());
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            assertFalse(intent.getAction().equals("plugin_installed without_cancel"));
        }
    }

    @Test
    public void cancelBeforeTheProgressFadesInClosesTheScreen() throws Exception {
        FlowFixture.appAndSandbox();
        // The tap comes before the screen is shown, so before the progress has faded in.
        ActivityController<PluginInstallActivity> controller = Robolectric.buildActivity(PluginInstallActivity.class,
                new Intent().putExtra("key_appclone_package_name", PKG)).create();
        PluginInstallActivity activity = controller.get();
        activity.findViewById(R.id.layout_cancel).performClick();
        // The screen becomes visible only after the cancel tap. 200 ms later it must be finishing,
        // with the bar still at 0.
        controller.start().resume().visible();
        runFor(200);
        assertTrue(activity.isFinishing());
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.circularProgressbar)).getProgress());
    }
}
