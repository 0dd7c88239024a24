/*
 * Exercises PluginManager2 against a device app registered in Robolectric's package manager:
 * install, lookup, resolving, clearing data, uninstalling, and the reports its service sends.
 * setUp registers the app's activity, service and provider with their intent filters, and makes
 * bindService return PluginManagerService's own binder. connect must run before the manager is
 * used, because init binds and the idle runs the connection callback. tearDown clears the report
 * handler and uninstalls the package, since the manager is a singleton shared by every test.
 */
package com.talvalia.sandbox.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.talvalia.sandbox.plugin.PluginPaths;
import com.talvalia.sandbox.plugin.PluginReportHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginManager2Test {
    private static final String PKG = "com.example.notes";
    private Application app;
    private IBinder binder;
    /**
     * The same singleton in every test, so an installed package would carry over without tearDown.
     */
    private PluginManager2 manager = PluginManager2.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The device app: a launcher activity, a sync service and a provider.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addPackage(PKG);
        ComponentName main = new ComponentName(PKG, PKG + ".MainActivity");
        ComponentName sync = new ComponentName(PKG, PKG + ".SyncService");
        packages.addActivityIfNotPresent(main);
        packages.addServiceIfNotPresent(sync);
        ProviderInfo provider = packages.addProviderIfNotPresent(new ComponentName(PKG, PKG + ".NotesProvider"));
        // The authority is set after the provider is added and then registered again, so lookups
        // by authority can find it.
        provider.authority = PKG + ".notes";
        packages.addOrUpdateProvider(provider);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        // Launcher and default categories let the launch intent and resolve find MainActivity.
        packages.addIntentFilterForActivity(main, launcher);
        packages.addIntentFilterForService(sync, new IntentFilter("android.content.SyncAdapter"));

        // Robolectric creates no bound service: the service's own binder is handed to bindService.
        Intent bind = new Intent(app, PluginManagerService.class);
        binder = Robolectric.buildService(PluginManagerService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, PluginManagerService.class), binder);
    }

    @After
    public void tearDown() throws Exception {
        PluginReportHelper.setHandler(null);
        if (manager.isConnected()) {
            // Uninstalls only when connected, since a test may never have called connect.
            manager.uninstall(PKG);
        }
    }

    private void connect() {
        manager.init(app);
        // Runs the queued service-connection callback, after which the manager counts as
        // connected.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installedDeviceAppIsListedAndResolves() throws Exception {
        connect();
        // install takes the name of an app already on the device; until then the sandbox does not
        // list it.
        assertFalse(manager.isInstalled(PKG));
        manager.install(PKG);

        assertTrue(manager.isInstalled(PKG));
        List<String> names = new ArrayList<String>();
        for (PackageInfo info : manager.getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        assertTrue(names.contains(PKG));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("action_plugin_installed", sent.get(sent.size() - 2).getAction());
        Intent announced = sent.get(sent.size() - 1);
        assertEquals("com.talvalia.doirplugin.PACKAGE_ADDED", announced.getAction());
        assertEquals("package://" + PKG, announced.getDataString());

        assertEquals(PKG + ".MainActivity", manager.getLaunchIntent(PKG).getComponent().getClassName());
        Intent sync = new Intent("android.content.SyncAdapter");
        // The service's meta-data is requested with GET_META_DATA; the sync filter matches
        // SyncService only.
        assertEquals(PKG + ".SyncService", manager.queryIntentServices(sync, null, PackageManager.GET_META_DATA).get(0).serviceInfo.name);
        assertEquals(PKG + ".SyncService", manager.resolveServiceInfo(sync, 0).name);
        assertEquals(PKG + ".NotesProvider", manager.getProviderInfo(PKG + ".notes").name);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG);
        // resolve returns the activity info together with a plugin intent that names the component
        // explicitly and keeps the action.
        PluginManager2.ResolveResult result = manager.resolve(main);
        assertEquals(PKG + ".MainActivity", result.activityInfo.name);
        assertEquals(new ComponentName(PKG, PKG + ".MainActivity"), result.pluginIntent.getComponent());
        assertEquals(Intent.ACTION_MAIN, result.pluginIntent.getAction());
    }

    @Test
    public void uninstallRemovesThePluginAndClearDataEmptiesItsDataDirectory() throws Exception {
        connect();
        manager.install(PKG);
        File dataDir = new File(PluginPaths.getPluginDataDir(app, PKG));
        assertTrue(new File(dataDir, "notes.db").createNewFile());

        // Clearing data empties the plugin's data directory but leaves the plugin installed.
        manager.clearData(PKG, 0);
        assertEquals(0, dataDir.list().length);
        assertTrue(manager.isInstalled(PKG));

        manager.uninstall(PKG);
        assertFalse(manager.isInstalled(PKG));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.talvalia.doirplugin.PACKAGE_REMOVED", sent.get(sent.size() - 1).getAction());
        // After uninstall the launch intent and the provider lookup both return null, and the
        // package leaves the installed list.
        assertNull(manager.getLaunchIntent(PKG));
        assertNull(manager.getProviderInfo(PKG + ".notes"));
        for (PackageInfo info : manager.getInstalledPackages(0)) {
            assertFalse(PKG.equals(info.packageName));
        }
    }

    @Test
    public void optimizedDexOfAnAppNeitherHeldNorOnTheDeviceIsNone() {
        // Before init the sandbox holds no app of its own: the package is only looked for on the device.
        Context host = manager.context;
        manager.context = null;
        try {
            assertFalse(PluginPaths.hasOptimizedDex(app, "com.example.absent"));
        } finally {
            manager.context = host;
        }
    }

    @Test
    public void serviceReportsInstallsRemovalsAndFailuresToTheHandler() throws Exception {
        final List<Message> reports = new ArrayList<Message>();
        // Copies each message with Message.obtain, because the looper recycles the original after
        // handleMessage returns.
        PluginReportHelper.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reports.add(Message.obtain(msg));
            }
        });
        connect();
        manager.install(PKG);
        manager.uninstall(PKG);
        // A package that is not on the device cannot be installed and yields a failure report.
        manager.install("com.example.absent");
        shadowOf(Looper.getMainLooper()).idle();

        // One report per call, in call order, with the codes 101, 102 and 103; the failure report
        // carries the reason "INVALID_APK".
        assertEquals(3, reports.size());
        assertEquals(101, reports.get(0).what);
        assertEquals(PKG, reports.get(0).getData().getString("package_name"));
        assertEquals(102, reports.get(1).what);
        assertEquals(103, reports.get(2).what);
        assertEquals("INVALID_APK", reports.get(2).getData().getString("reason"));
        assertFalse(manager.isInstalled("com.example.absent"));
    }
}
