/*
 * Drives the account switch screen with a click mode, an app name and an account name, and checks
 * what it launches. Mode 1 must start the plugin load screen wrapping the cloned app's main
 * activity, and must post messages 2 then 5 to the shared handler. Mode 0 must start that main
 * activity directly. The sandbox comes from FlowFixture, and tearDown clears the static handler
 * and the sandbox so neither leaks into later tests.
 */
package com.talvalia.appclonemultiaccount.ui.activity;

import static com.talvalia.appclonemultiaccount.ui.activity.FlowFixture.MAIN;
import static com.talvalia.appclonemultiaccount.ui.activity.FlowFixture.PKG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvalia.appclonemultiaccount.HandlerHolder;
import com.talvalia.appclonemultiaccount.utils.PackageUtils;
import com.talvalia.helper.AccountUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountSwitchActivityTest {

    @After
    public void tearDown() throws Exception {
        // The handler is held statically, so a later test would otherwise deliver its messages
        // into this test's list.
        HandlerHolder.setHandler(null);
        FlowFixture.tearDown();
    }

    /**
     * The activity finishes during setup. Its launch is read from the application's record of
     * started activities, which survives the finish.
     */
    private static Intent click(int mode) {
        AccountSwitchActivity activity = Robolectric.buildActivity(AccountSwitchActivity.class, new Intent()
                .putExtra("ClickAccountIcon", mode).putExtra("app_name", PKG).putExtra("account_name", "bob"))
                .setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void launchesTheChosenAccountOfTheAppAndTellsTheService() {
        Application app = FlowFixture.appAndSandbox();
        PackageUtils.installPackage(PKG);
        final List<Integer> told = new ArrayList<Integer>();
        HandlerHolder.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                told.add(msg.what);
            }
        });

        Intent minor = click(1);
        assertEquals(PluginLoadActivity.class.getName(), minor.getComponent().getClassName());
        assertEquals(MAIN, AccountUtils.getTargetIntent(minor).getComponent());
        // The handler runs on the main looper, so the clock is advanced 500 ms. Any message due by
        // then is handled before the list is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList(2, 5), told);

        assertEquals(MAIN, click(0).getComponent());
    }
}
