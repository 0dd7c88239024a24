/*
 * Checks LaunchDelegateActivity, the activity home-screen shortcuts point at: given a package name
 * extra, it either starts the clone through PluginLoadActivity or, when the package is not cloned,
 * shows a toast and starts nothing, finishing at once in both cases. FlowFixture supplies the app
 * and sandbox, and its tearDown clears them after each test.
 */
package com.talvalia.appclonemultiaccount;

import static com.talvalia.appclonemultiaccount.ui.activity.FlowFixture.MAIN;
import static com.talvalia.appclonemultiaccount.ui.activity.FlowFixture.PKG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.talvalia.appclonemultiaccount.ui.activity.FlowFixture;
import com.talvalia.appclonemultiaccount.ui.activity.PluginLoadActivity;
import com.talvalia.appclonemultiaccount.utils.AccountRepository;
import com.talvalia.appclonemultiaccount.utils.PackageUtils;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;
import com.talvalia.helper.AccountUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchDelegateActivityTest {

    @After
    public void tearDown() throws Exception {
        FlowFixture.tearDown();
    }

    private static LaunchDelegateActivity open(String pkg) {
        // Uses the same package-name extra the shortcuts carry; setup runs the activity through
        // resume, so any start or finish has already happened when it returns.
        return Robolectric.buildActivity(LaunchDelegateActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("key_appclone_package_name", pkg)).setup().get();
    }

    @Test
    public void shortcutLaunchesTheEnabledCloneAsItsMinorAccount() {
        Application app = FlowFixture.appAndSandbox();
        // The clone must exist in the sandbox; as the second test shows, the enabled flag alone is
        // not enough.
        PackageUtils.installPackage(PKG);
        PrefUtils.setAppEnabled(PKG, true);
        AccountRepository.addAccount(PKG, "bob", 2);
        AccountRepository.addAccount(PKG, "alice", 1);

        assertTrue(open(PKG).isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PluginLoadActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(MAIN, AccountUtils.getTargetIntent(started).getComponent());
        // The launch records its account: the minor "bob" was known, so nothing new is added.
        assertEquals(2, AccountRepository.getAccounts(PKG).size());
    }

    @Test
    public void shortcutOfAnAppNoLongerClonedShowsTheToastAndLaunchesNothing() {
        Application app = FlowFixture.appAndSandbox();
        // Only the enabled flag is set; the package was never installed in the sandbox.
        PrefUtils.setAppEnabled("com.example.uninstalled", true);

        assertTrue(open("com.example.uninstalled").isFinishing());
        assertEquals(app.getString(R.string.app_shortcut_cannot_work), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
