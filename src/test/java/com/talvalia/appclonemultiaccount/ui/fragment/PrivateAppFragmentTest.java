/*
 * Checks the private app fragment hosted in a plain FragmentActivity. Its lock view hides the app
 * grid until the right PIN is entered. A first unlock with no stored PIN sets one and asks for a
 * safe question. Picking a private browser from the grid's dialog opens the install screen for
 * that package, and this still works after package updates and removals. showFragment must run
 * before root is used, and the shared app list is reloaded after each test.
 */
package com.talvalia.appclonemultiaccount.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.application.AppCloneManager;
import com.talvalia.appclonemultiaccount.model.AppConfigInfo;
import com.talvalia.appclonemultiaccount.ui.activity.AppLockSafeQuestionActivity;
import com.talvalia.appclonemultiaccount.ui.activity.AppLockTest;
import com.talvalia.appclonemultiaccount.ui.activity.FlowFixture;
import com.talvalia.appclonemultiaccount.ui.activity.PluginInstallActivity;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrivateAppFragmentTest {
    /**
     * Set by showFragment and read by the helpers and tests after it.
     */
    private FragmentActivity host;
    private View root;

    private void showFragment() {
        host = Robolectric.setupActivity(FragmentActivity.class);
        PrivateAppFragment fragment = new PrivateAppFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Running pending transactions and idling the main looper make the fragment's view exist
        // before getView.
        host.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        root = fragment.getView();
    }

    @After
    public void tearDown() {
        // The app list outlives the test: read it again.
        AppCloneManager.getInstance().refresh();
    }

    /** Taps the browser cell until the loader thread has filled it, picks a row and presses OK. */
    private String chooseBrowser(int row) throws Exception {
        AdapterView<?> grid = (AdapterView<?>) root.findViewById(R.id.grid_private_app);
        // The dialog opens only once the loader has filled the cell. So the cell is tapped every
        // 20 ms, up to 100 times (about 2 seconds), until a dialog is showing.
        for (int i = 0; i < 100 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            grid.performItemClick(null, 0, 0);
        }
        AdapterView<?> rows = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Row 0 is not clicked. OK then takes the dialog's preselected first row.
        if (row > 0) {
            rows.performItemClick(null, row, row);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.choice_dialog_positive).performClick();
        Intent install = shadowOf(host).getNextStartedActivity();
        assertEquals(PluginInstallActivity.class.getName(), install.getComponent().getClassName());
        return install.getStringExtra("key_appclone_package_name");
    }

    private static void packageEvent(String action, String pkg, boolean replacing) {
        // Sends a package: URI with EXTRA_REPLACING, as the system does for installs and removals,
        // and idles so the receivers run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_REPLACING, replacing));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void browserUpdateKeepsItsLockAndAChoiceLeftByALongerListStillOpens() throws Exception {
        String focus = "org.mozilla.focus";
        String other = "com.example.browser";
        FlowFixture.addApp(focus, "Focus");
        FlowFixture.addApp(other, "Browser");
        // A second private browser in the app list.
        AppConfigInfo config = new AppConfigInfo();
        // The extra config goes into the shared app list, which is why tearDown reloads that list.
        config.pkgName = other;
        config.appTag = "Private_Browser";
        AppCloneManager.getInstance().getAppConfigs().add(config);
        PrefUtils.setAppLockPassword("1234");
        PrefUtils.setSafeQuestion("First pet?");
        PrefUtils.setPrivateLockActivated(true);
        PrefUtils.setAppLockEnabled(other, true);
        showFragment();
        // Unlocking first makes the grid visible and clickable.
        AppLockTest.enter(root, "1234");

        assertEquals(other, chooseBrowser(1));
        // An update is a removal and an add, both flagged as replacing.
        packageEvent(Intent.ACTION_PACKAGE_REMOVED, other, true);
        packageEvent(Intent.ACTION_PACKAGE_ADDED, other, true);
        // A removal and an add, both flagged replacing, must keep the lock set for that package.
        assertTrue(PrefUtils.isAppLockEnabled(other));
        // The first browser goes: the one left is the first row of a shorter list.
        packageEvent(Intent.ACTION_PACKAGE_REMOVED, focus, false);
        assertEquals(other, chooseBrowser(0));
    }

    private void assertLocked(boolean locked) {
        // The lock view and the grid must show opposite visibility, either locked or unlocked.
        assertEquals(locked ? View.VISIBLE : View.GONE, root.findViewById(R.id.appLockScreenView).getVisibility());
        assertEquals(locked ? View.GONE : View.VISIBLE, root.findViewById(R.id.grid_private_app).getVisibility());
    }

    @Test
    public void lockScreenStaysUntilTheLockPasswordIsEntered() {
        PrefUtils.setAppLockPassword("1234");
        PrefUtils.setSafeQuestion("First pet?");
        PrefUtils.setPrivateLockActivated(true);
        showFragment();
        assertLocked(true);
        // A wrong PIN leaves the fragment locked.
        AppLockTest.enter(root, "4321");
        assertLocked(true);
        AppLockTest.enter(root, "1234");
        assertLocked(false);
    }

    @Test
    public void firstUnlockSetsThePasswordThenAsksForTheSafeQuestion() {
        PrefUtils.setPrivateLockActivated(true);
        showFragment();
        // With no stored PIN, two equal entries store it. The question screen is then started
        // while the grid stays locked.
        AppLockTest.enter(root, "2468");
        AppLockTest.enter(root, "2468");
        assertEquals("2468", PrefUtils.getAppLockPassword());
        Intent question = shadowOf(host).getNextStartedActivity();
        assertEquals(AppLockSafeQuestionActivity.class.getName(), question.getComponent().getClassName());
        assertLocked(true);

        PrefUtils.setSafeQuestion("First pet?");
        // Once a question is stored, RESULT_OK from that screen unlocks the grid.
        shadowOf(host).receiveResult(question, Activity.RESULT_OK, null);
        assertLocked(false);
    }
}
