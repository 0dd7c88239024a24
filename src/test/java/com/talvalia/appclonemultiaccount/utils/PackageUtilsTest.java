/*
 * Checks that launching a cloned package for its major account starts the package's own launcher
 * activity and records that account. Before each test, Robolectric's shadow package manager is
 * given the package, and PluginManagerService is bound directly.
 */
package com.talvalia.appclonemultiaccount.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;

import com.talvalia.appclonemultiaccount.monitor.AccountInfo;
import com.talvalia.sandbox.pm.PluginManager2;
import com.talvalia.sandbox.pm.PluginManagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilsTest {
    private static final String PKG = "com.whatsapp";
    /**
     * The launcher activity that setUp registers and the test expects to see started.
     */
    private final ComponentName main = new ComponentName(PKG, PKG + ".Main");
    private Application app;

    /**
     * Registers the package with one activity that answers MAIN with the LAUNCHER and DEFAULT
     * categories, so a launch intent for the package resolves to main.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addPackage(PKG);
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(main, launcher);
        // Robolectric creates no bound service: the plugin manager service's binder is handed over.
        Intent bind = new Intent(app, PluginManagerService.class);
        // The service is created and its onBind binder is registered for this exact intent before
        // init runs, so the plugin manager has a service to reach.
        IBinder binder = Robolectric.buildService(PluginManagerService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, PluginManagerService.class), binder);
        PluginManager2.getInstance().init(app);
        // Idling the main looper delivers the pending service connection before any test body
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMajorAccountIsTheAppItselfAndItsUseIsCounted() {
        // Launched twice with the same account and arguments, so the assertions below show that
        // the repeat adds no second account.
        PackageUtils.launchApp(PKG, "alice", false, 3);
        PackageUtils.launchApp(PKG, "alice", false, 3);

        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        List<AccountInfo> accounts = AccountRepository.getAccounts(PKG);
        assertEquals(1, accounts.size());
        assertEquals("alice", accounts.get(0).getAccountId());
        assertEquals(1, accounts.get(0).getAccountType());
        // The flag is read from preferences named after the package itself, and it defaults to
        // false if it was never written.
        assertTrue(app.getSharedPreferences(PKG, Context.MODE_MULTI_PROCESS).getBoolean("notbar", false));
        // After two launches, the package's counter in the agent config preferences reads 1.
        assertEquals(1, app.getSharedPreferences("__cm_agent_config", Context.MODE_MULTI_PROCESS).getInt(PKG, 0));
    }
}
