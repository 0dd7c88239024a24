/*
 * Checks the screen that waits for the sandbox before launching a wrapped target. It must start
 * the target only after the plugin manager connects, start it once, and finish itself after a
 * timeout. It must also finish early when a resume broadcast reports an activity other than
 * itself. Time is driven by the main looper's clock, with frame callbacks paused in setUp, and
 * tearDown undoes any connection made by the first test.
 */
package com.talvalia.appclonemultiaccount.ui.activity;

import static com.talvalia.appclonemultiaccount.ui.activity.FlowFixture.MAIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.talvalia.helper.AccountUtils;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PluginLoadActivityTest {
    /**
     * This application is not connected at open. The first test connects its sandbox partway
     * through.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        FlowFixture.tearDown();
    }

    @Before
    public void setUp() {
        // The screen's endless animation would keep an idle looper busy for ever: frames come only with the clock.
        ShadowChoreographer.setPaused(true);
    }

    private PluginLoadActivity open() {
        // The application's own bind, which Robolectric answers with no binder, settles first.
        shadowOf(Looper.getMainLooper()).idle();
        Intent target = new Intent(Intent.ACTION_MAIN).setComponent(MAIN);
        // retargetIntent wraps the MAIN intent in one addressed to this screen. getTargetIntent
        // reads that wrapped target back in the other flow tests.
        return Robolectric.buildActivity(PluginLoadActivity.class, AccountUtils.retargetIntent(target,
                new ComponentName(app, PluginLoadActivity.class))).setup().get();
    }

    @Test
    public void startsTheTargetOnceThePluginServiceIsConnectedAndFinishesOnTimeOut() {
        PluginLoadActivity activity = open();
        // Two seconds without a sandbox connection must start nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());

        FlowFixture.connectSandbox(app);
        // Within a second of connecting, the target starts with exactly NEW_TASK and CLEAR_TASK
        // set. The null that follows shows it was started only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MAIN, started.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        assertNull(shadowOf(app).getNextStartedActivity());

        // At 2 + 1 + 13 = 16 seconds after opening, the screen is still open, and at 17 seconds it
        // is finishing. So its timeout falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishesWhenAnotherActivityReportsItResumed() {
        PluginLoadActivity activity = open();
        ActivityInfo resumed = new ActivityInfo();
        resumed.packageName = app.getPackageName();
        resumed.name = PluginLoadActivity.class.getName();
        // The resume broadcast carries the ActivityInfo of the activity that resumed. One naming
        // this screen itself must not finish it, while one naming MAIN must.
        Intent report = new Intent("com.talvalia.sandbox.action.ACTIVITY_RESUME");
        app.sendBroadcast(report.putExtra("com.talvalia.sandbox.OldInfo", resumed));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(activity.isFinishing());

        resumed.packageName = MAIN.getPackageName();
        resumed.name = MAIN.getClassName();
        // The same intent is sent again, and putExtra replaces the info under the same key.
        app.sendBroadcast(report.putExtra("com.talvalia.sandbox.OldInfo", resumed));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }
}
