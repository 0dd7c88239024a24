/*
 * Drives the home screen under Robolectric against the sandbox plugin manager, checking its grid,
 * tabs, drag targets, settings menu, account notification and language setting. setUp puts three
 * launchable apps on the fake package manager, binds PluginManagerService by hand and clones
 * CLONED, so each test begins with one recommendation, one clone and one other app. tearDown
 * undoes the clones and the binding because the PluginManager2 singleton outlives each test. start
 * must run before any grid read, since it joins the grid's loader threads. drag and remove replay
 * the long-press and drop gestures through the drag layer. Started screens, broadcasts and
 * services are read back from the shadow application, and where a screen's own behaviour matters
 * the test builds it from the recorded intent.
 */
package com.talvalia.appclonemultiaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvalia.appclonemultiaccount.service.SecondaryAccountService;
import com.talvalia.appclonemultiaccount.ui.activity.AccountSwitchActivity;
import com.talvalia.appclonemultiaccount.ui.activity.AboutActivity;
import com.talvalia.appclonemultiaccount.ui.activity.AssociatedAppActivity;
import com.talvalia.appclonemultiaccount.ui.activity.PackageListActivity;
import com.talvalia.appclonemultiaccount.ui.activity.PluginInstallActivity;
import com.talvalia.appclonemultiaccount.ui.activity.PluginLoadActivity;
import com.talvalia.appclonemultiaccount.ui.activity.PluginRemoveActivity;
import com.talvalia.appclonemultiaccount.ui.activity.PrivateSettingActivity;
import com.talvalia.appclonemultiaccount.ui.fragment.CloneAppFragment;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;
import com.talvalia.helper.AccountUtils;
import com.talvalia.privatealbum.AlbumActivity;
import com.talvalia.sandbox.plugin.PluginPaths;
import com.talvalia.sandbox.pm.PluginManager2;
import com.talvalia.sandbox.pm.PluginManagerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The tests expect RECOMMENDED in the first grid cell as an app still to clone, CLONED in the
     * second as a clone, and OTHER only in the "add more" list.
     */
    private static final String RECOMMENDED = "com.whatsapp";
    private static final String CLONED = "com.example.notes";
    private static final String OTHER = "com.example.other";
    private Application app;
    /**
     * Set by start; a test that calls start twice replaces it, so the helpers act on the newest
     * home screen.
     */
    private HomeActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every package is made a launchable app on the fake device before the plugin manager or
        // the home screen is created.
        for (String pkg : new String[]{RECOMMENDED, CLONED, OTHER}) {
            device(pkg);
        }
        // Robolectric creates no bound service: the plugin manager's binder goes to bindService.
        Intent bind = new Intent(app, PluginManagerService.class);
        // The binder comes from a service built by setupService, so PluginManager2's calls reach a
        // real PluginManagerService inside the test JVM.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, PluginManagerService.class), Robolectric.setupService(PluginManagerService.class).onBind(bind));
        // init comes after the bind mapping is registered; idle then lets the main looper deliver
        // the posted connection before install is called.
        PluginManager2.getInstance().init(app);
        idle();
        // CLONED is cloned for every test; RECOMMENDED only where a test clones it itself.
        cloneApp(CLONED);
        // Within its log period the home screen leaves the sandbox log on (Logger.reset is for the
        // whole JVM, and later test classes read that log).
        PrefUtils.setLogEnabled(true);
    }

    @After
    public void tearDown() throws Exception {
        // PluginManager2 and the sandbox's files outlive the test's app: leave no plugin and no
        // binding for the next test.
        PluginManager2.getInstance().uninstall(RECOMMENDED);
        PluginManager2.getInstance().uninstall(CLONED);
        PluginManager2.getInstance().onServiceDisconnected(null);
    }

    /**
     * Registers pkg with a main activity answering ACTION_MAIN in CATEGORY_LAUNCHER, the same
     * intent a launcher resolves.
     */
    private void device(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label is the text after the last dot, e.g. "com.example.notes" gives "notes", which
        // is the name the grid cells are checked against.
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    /** What the install flow leaves behind for a cloned app. */
    private static void cloneApp(String pkg) throws Exception {
        PluginManager2.getInstance().install(pkg);
        PrefUtils.setPackageInstalled(pkg, true);
        PrefUtils.setAppEnabled(pkg, true);
    }

    private static void idle() {
        // Runs main-looper work due within the next 100 ms of fake time; posted work such as
        // popups and click results stays queued until the looper is idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Starts the home screen and waits for the grid's loader thread. */
    private void start() throws Exception {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Any thread whose class name starts with CloneAppFragment's name, such as an inner or
        // anonymous class of it, is taken for a loader and joined, so its data is ready.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith(CloneAppFragment.class.getName())) {
                t.join();
            }
        }
        // After the joins, idle lets results the loaders posted back to the main thread fill the
        // grid.
        idle();
        grid = (GridView) activity.findViewById(R.id.grid_app);
    }

    private Intent next() {
        // Removes and returns the oldest recorded startActivity intent, so each call consumes one;
        // it gives null once none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent lastStartedService() {
        // The newest startService intent; with none recorded, get(-1) throws
        // IndexOutOfBoundsException.
        List<Intent> services = shadowOf(app).getAllStartedServices();
        return services.get(services.size() - 1);
    }

    private static String name(View cell) {
        TextView text = (TextView) cell.findViewById(R.id.txt_app_name);
        // A hidden label counts as an empty cell, so the grid's padding cells read as "".
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> result = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                result.add(intent);
            }
        }
        return result;
    }

    /** The shortcut broadcast for a clone's LaunchDelegateActivity, or null. */
    private Intent shortcut(String action, String label) {
        // Matches on the delegate activity and on a label containing the given text, so "notes"
        // matches any shortcut name that contains it.
        for (Intent intent : broadcasts(action)) {
            Intent target = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            if (LaunchDelegateActivity.class.getName().equals(target.getComponent().getClassName())
                    && intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME).contains(label)) {
                return intent;
            }
        }
        return null;
    }

    /** Long-presses the grid cell, moves it onto the target view (or the grid) and lets go. */
    private void drag(int position, int targetId) {
        // getChildAt counts the grid's laid-out children, so position matches the adapter position
        // only while the grid shows its first row.
        View cell = grid.getChildAt(position);
        // The long-press listener is called directly, with the position passed as the id too.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, position);
        idle();
        View layer = activity.findViewById(R.id.drag_layer);
        View target = activity.findViewById(targetId);
        int[] layerLocation = new int[2];
        int[] targetLocation = new int[2];
        layer.getLocationOnScreen(layerLocation);
        target.getLocationOnScreen(targetLocation);
        // Aims at the target's centre in the drag layer's coordinates: a 1080x200 target at screen
        // (0, 1800) over a layer at (0, 100) gives x = 540, y = 1800.
        float x = targetLocation[0] - layerLocation[0] + target.getWidth() / 2f;
        float y = targetLocation[1] - layerLocation[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Only MOVE and UP are sent, both with one timestamp; the long press above stands for the
        // DOWN.
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void gridShowsRecommendedAndClonedAppsAndTapsOpenTheirScreens() throws Exception {
        start();
        assertEquals("whatsapp", name(grid.getChildAt(0)));
        assertEquals("notes", name(grid.getChildAt(1)));
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.img_cloned).getVisibility());
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.img_cloned).getVisibility());
        // Two apps, yet 20 cells: the rest are padding whose label is hidden.
        assertEquals(20, grid.getCount());
        assertEquals("", name(grid.getChildAt(2)));

        // The first-launch guide points at the cloned app; a tap puts it away for good.
        PopupWindow guide = shadowOf(app).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        guide.getContentView().performClick();
        assertTrue(PrefUtils.isDragGuideShown());

        // A clone opens through PluginLoadActivity, whose wrapped target intent names the clone's
        // package.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent launch = next();
        assertEquals(PluginLoadActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(CLONED, launch.getStringExtra("key_appclone_package_name"));
        assertEquals(CLONED, AccountUtils.getTargetIntent(launch).getComponent().getPackageName());

        // An app not yet cloned goes to the install screen instead.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent install = next();
        assertEquals(PluginInstallActivity.class.getName(), install.getComponent().getClassName());
        assertEquals(RECOMMENDED, install.getStringExtra("key_appclone_package_name"));

        // The list holds only OTHER: RECOMMENDED and CLONED, already on the grid, are left out.
        activity.findViewById(R.id.fab_add_more_button).performClick();
        Intent more = next();
        assertEquals(PackageListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(Arrays.asList(OTHER), more.getSerializableExtra(HomeActivity.KEY_MORE_APP_LIST));
    }

    @Test
    public void aTapOnTheSecondTabShowsThePrivateTab() throws Exception {
        start();
        // The indicator's first child holds the tab views, one per page.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pager.findViewById(R.id.grid_private_app) != null);
        // The private tab's menu offers "Forgot password".
        activity.findViewById(R.id.layout_setting).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(activity.getString(R.string.menu_forgot_password), ((TextView) menu.getChildAt(3)).getText().toString());
        // On the first visit the guide follows; a tap turns each page, and the last one tells of the lock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Each tap turns a page and idle shows the next; after two taps the last page is up.
        for (int page = 0; page < 2; page++) {
            shadowOf(app).getLatestPopupWindow().getContentView().performClick();
            idle();
        }
        View lastPage = ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0);
        assertEquals(activity.getString(R.string.appclone_private_guide_lock), ((TextView) lastPage).getText().toString());
    }

    @Test
    public void dragOntoShortcutTargetSendsTheShortcutAndADropElsewhereGivesTheCellBack() throws Exception {
        start();
        // The grid itself lies outside both drop targets: the cell comes back, the target bar
        // hides and no shortcut is sent.
        drag(1, R.id.grid_app);
        assertEquals(View.VISIBLE, grid.getChildAt(1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_add_shortcut_and_delete).getVisibility());
        assertNull(shortcut("com.android.launcher.action.INSTALL_SHORTCUT", "notes"));

        // A drop on the shortcut target broadcasts INSTALL_SHORTCUT for the delegate activity,
        // carrying the clone's package.
        drag(1, R.id.layout_add_shortcut);
        Intent shortcut = shortcut("com.android.launcher.action.INSTALL_SHORTCUT", "notes");
        assertEquals(CLONED, ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getStringExtra("key_appclone_package_name"));

        // An app not cloned yet is cloned first; its shortcut comes when the sandbox announces it.
        drag(0, R.id.layout_add_shortcut);
        assertTrue(PluginManager2.getInstance().isInstalled(RECOMMENDED));
        assertTrue(shortcut("com.android.launcher.action.INSTALL_SHORTCUT", "whatsapp") != null);
        // Once that shortcut is sent, the pending-shortcut flag for RECOMMENDED is cleared.
        assertFalse(PrefUtils.shouldAddShortcut(RECOMMENDED));
    }

    /** A file in the clone's data directory. */
    private File dataFile(String pkg) throws Exception {
        // Called only after the package was cloned, so its data directory is expected to exist;
        // createNewFile throws IOException otherwise and returns false if the file is already
        // there.
        File file = new File(PluginPaths.getPluginDataDir(app, pkg), "notes.db");
        file.createNewFile();
        return file;
    }

    /** Drags the cell onto the delete target and confirms on the remove screen, with "clear its data" ticked or not. */
    private void remove(int position, boolean clearData) {
        drag(position, R.id.layout_delete);
        Intent ask = next();
        assertEquals(PluginRemoveActivity.class.getName(), ask.getComponent().getClassName());
        PluginRemoveActivity screen = Robolectric.buildActivity(PluginRemoveActivity.class, ask).setup().get();
        // The clear-data box starts ticked, so one click unticks it when the data is to be kept.
        if (!clearData) {
            screen.findViewById(R.id.layout_clear_data).performClick();
        }
        screen.findViewById(R.id.txt_remove).performClick();
        // The remove screen's result is handed back to the home screen by hand, with the request
        // intent it was started with.
        shadowOf(activity).receiveResult(ask, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    @Test
    public void removeKeepsTheDataUnlessToldToClearItAndTheRemovedAppClonesAgain() throws Exception {
        // Cloned here too, so both cells hold clones: position 0 is RECOMMENDED, position 1
        // CLONED.
        cloneApp(RECOMMENDED);
        File kept = dataFile(RECOMMENDED);
        File cleared = dataFile(CLONED);
        start();
        remove(0, false);
        assertFalse(PluginManager2.getInstance().isInstalled(RECOMMENDED));
        assertFalse(PrefUtils.isAppEnabled(RECOMMENDED));
        assertTrue(shortcut("com.android.launcher.action.UNINSTALL_SHORTCUT", "whatsapp") != null);
        assertTrue(kept.exists());

        // Home again: the removed app is a recommendation to clone anew.
        start();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(PluginInstallActivity.class.getName(), next().getComponent().getClassName());

        // Position 1 is still CLONED; this time the box stays ticked, so its data file goes.
        remove(1, true);
        assertFalse(PluginManager2.getInstance().isInstalled(CLONED));
        assertFalse(cleared.exists());
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        start();
        // Listed in the menu's item order; the menu is reopened each pass because a click closes
        // it.
        Class<?>[] screens = {PrivateSettingActivity.class, ChangePassword.class, AlbumActivity.class, AboutActivity.class};
        for (int i = 0; i < screens.length; i++) {
            activity.findViewById(R.id.layout_setting).performClick();
            ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
            assertEquals(screens.length, menu.getChildCount());
            menu.getChildAt(i).performClick();
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
            assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        }
    }

    @Test
    public void associatedAppClonedWithItsOriginIsShownAndGetsAShortcut() throws Exception {
        for (String pkg : new String[]{"com.facebook.katana", "com.facebook.orca"}) {
            device(pkg);
            cloneApp(pkg);
        }
        // Names the origin package whose associated app the home screen announces on start;
        // AppCloneManager.associatedApps holds the same pair.
        PrefUtils.putString("key_display_associate_app", "com.facebook.katana");
        start();
        // The announcement screen is the first activity started, before any tap.
        Intent shown = next();
        assertEquals(AssociatedAppActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("com.facebook.katana", shown.getStringExtra(HomeActivity.KEY_ORIGIN_APP));
        assertEquals("com.facebook.orca", shown.getStringExtra(HomeActivity.KEY_ASSOCIATE_APP));
        assertTrue(shortcut("com.android.launcher.action.INSTALL_SHORTCUT", "orca") != null);
        Activity screen = Robolectric.buildActivity(AssociatedAppActivity.class, shown).setup().get();
        String text = ((TextView) screen.findViewById(R.id.txt_associated_app)).getText().toString();
        assertTrue(text, text.contains("orca") && text.contains("katana"));
    }

    @Test
    public void aLaunchedCloneGetsTheAccountNotificationWhoseChoicesSwitchUntilItIsRemoved() throws Exception {
        start();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        next();
        // Robolectric starts no service: the host's part is to run the one the home screen asked for.
        ServiceController<SecondaryAccountService> service = Robolectric.buildService(SecondaryAccountService.class,
                lastStartedService()).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Three actions: the test uses the first to go home and the third to open the clone.
        Notification.Action[] choices = shadowOf(notifications).getAllNotifications().get(0).actions;
        assertEquals(3, choices.length);

        // getSavedIntent gives the intent wrapped in the action's PendingIntent, which
        // AccountSwitchActivity is then started with.
        Intent home = shadowOf(choices[0].actionIntent).getSavedIntent();
        Robolectric.buildActivity(AccountSwitchActivity.class, home).setup();
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        Intent clone = shadowOf(choices[2].actionIntent).getSavedIntent();
        Robolectric.buildActivity(AccountSwitchActivity.class, clone).setup();
        assertEquals(CLONED, AccountUtils.getTargetIntent(next()).getComponent().getPackageName());

        // removePlugin is expected to start the account service once more; running that intent as
        // start 2 must leave no notification.
        activity.removePlugin(CLONED);
        service.withIntent(lastStartedService()).startCommand(0, 2);
        assertEquals(0, shadowOf(notifications).size());
        service.destroy();
    }

    @Test
    public void startStoresTheShownCountryAsTheLanguage() throws Exception {
        // A bogus stored value that start must overwrite with the current locale's country code.
        app.getSharedPreferences("language_setting", Context.MODE_MULTI_PROCESS).edit().putString("current_language", "XX").commit();
        start();
        assertEquals(app.getResources().getConfiguration().locale.getCountry(),
                app.getSharedPreferences("language_setting", Context.MODE_MULTI_PROCESS).getString("current_language", ""));
    }
}
