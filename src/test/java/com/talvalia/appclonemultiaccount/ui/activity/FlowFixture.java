/*
 * Builds the shared state the flow tests rely on. It adds a fake app to Robolectric's package
 * manager with a main activity that answers a launcher query. It also connects the sandbox plugin
 * manager to its service through a binder made by hand. appAndSandbox does both steps, and
 * connectSandbox can be called alone to connect later in a test. Tests that connect call tearDown
 * afterward so the next test starts unconnected.
 */
package com.talvalia.appclonemultiaccount.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;

import com.talvalia.sandbox.pm.PluginManager2;
import com.talvalia.sandbox.pm.PluginManagerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A device app to clone, and the sandbox's plugin manager service bound as the host would bind it.
 */
public class FlowFixture {
    /**
     * Package of the app the tests clone. MAIN is its launcher activity.
     */
    public static final String PKG = "com.example.notes";
    public static final ComponentName MAIN = new ComponentName(PKG, PKG + ".MainActivity");

    public static void addApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel is returned as-is when the label is loaded, with no resource lookup.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static Application appAndSandbox() {
        Application app = RuntimeEnvironment.getApplication();
        addApp(PKG, "Notes");
        // The activity has to be known to the package manager before an intent filter can be
        // attached to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(MAIN);
        // ACTION_MAIN with the LAUNCHER and DEFAULT categories lets a launch-intent query for PKG
        // resolve to MAIN.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(MAIN, launcher);
        connectSandbox(app);
        return app;
    }

    /** Robolectric creates no bound service: the service's own binder is handed to bindService. */
    public static void connectSandbox(Application app) {
        Intent bind = new Intent(app, PluginManagerService.class);
        IBinder binder = Robolectric.buildService(PluginManagerService.class, bind).create().get().onBind(bind);
        // From here on, a bindService with this intent connects under the service's component name
        // and receives the real service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, PluginManagerService.class), binder);
        PluginManager2.getInstance().init(app);
        // Idling the main looper delivers the queued connection, so the manager is connected when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** PluginManager2 and the sandbox's files outlive the test's app: leave no plugin and no binding behind. */
    public static void tearDown() throws Exception {
        // Only a connected manager can uninstall. Reporting a disconnect with a null component
        // then leaves the singleton unconnected for the next test.
        if (PluginManager2.getInstance().isConnected()) {
            PluginManager2.getInstance().uninstall(PKG);
            PluginManager2.getInstance().onServiceDisconnected(null);
        }
    }
}
