/*
 * Checks the about, private settings, lock settings and browser cleaning screens by clicking their
 * views and reading what each click starts or stores. clickAndGetStarted is shared with
 * AppLockTest. addActivity registers a fake app with one intent filter so the screens' intent
 * queries can resolve. The browser test also reopens its screen to confirm a stored choice is
 * shown again.
 */
package com.talvalia.appclonemultiaccount.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.talvalia.appclonemultiaccount.PrivacyPolicyActivity;
import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.ui.widget.CustomItemLayout;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    static Intent clickAndGetStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Gives null when the click started no activity, which the upgrade check asserts.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void addActivity(String pkg, String action, String category, String scheme) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        // The activity, named pkg + ".Main", is added before its filter, because a filter attaches
        // only to a known activity.
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        // A null scheme leaves the filter with no data part, as for a launcher entry.
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void aboutShowsVersionOpensPrivacyAndStorePagesAndUpgradeNeedsANetwork() throws Exception {
        addActivity("mail.app", Intent.ACTION_SENDTO, Intent.CATEGORY_DEFAULT, "mailto");
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        String details = "details?id=" + about.getPackageName();

        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        assertEquals(PrivacyPolicyActivity.class.getName(),
                clickAndGetStarted(about, R.id.send_email).getComponent().getClassName());
        // With no launcher activity yet for that store package, the rate tap opens the web store
        // page for this app's id.
        assertEquals("http://play.google.com/store/apps/" + details,
                clickAndGetStarted(about, R.id.rate_five_star).getDataString());
        addActivity("com.android.vending", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        assertEquals("market://" + details, clickAndGetStarted(about, R.id.rate_five_star).getDataString());

        // With no active network, the upgrade tap starts nothing and shows only the no-network
        // toast.
        shadowOf((ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(clickAndGetStarted(about, R.id.check_for_upgrade));
        assertEquals(about.getString(R.string.upgrade_no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privateSettingsOpenEachOtherAndLockSettingsPassTheirExtras() {
        PrivateSettingActivity settings = Robolectric.setupActivity(PrivateSettingActivity.class);
        assertEquals(PrivateLockSettingActivity.class.getName(),
                clickAndGetStarted(settings, R.id.private_lock).getComponent().getClassName());
        assertTrue(settings.findViewById(R.id.private_browser).isShown());
        assertEquals(PrivateBrowserSettingActivity.class.getName(),
                clickAndGetStarted(settings, R.id.private_browser).getComponent().getClassName());

        PrivateLockSettingActivity lock = Robolectric.setupActivity(PrivateLockSettingActivity.class);
        // The lock settings pass different extras. The password screen gets launch_mode and a
        // title under "extra_title". The question screen gets its title under "title" instead.
        Intent password = clickAndGetStarted(lock, R.id.change_password);
        assertEquals(AppLockPasswordActivity.class.getName(), password.getComponent().getClassName());
        assertTrue(password.getBooleanExtra("launch_mode", false));
        assertEquals(lock.getString(R.string.al_changepassword), password.getStringExtra("extra_title"));
        Intent question = clickAndGetStarted(lock, R.id.change_security_question);
        assertEquals(AppLockSafeQuestionActivity.class.getName(), question.getComponent().getClassName());
        assertEquals(lock.getString(R.string.al_change_security_question), question.getStringExtra("title"));
    }

    @Test
    public void browserCleanTimerChoiceIsStoredAndShown() {
        PrivateBrowserSettingActivity browser = Robolectric.setupActivity(PrivateBrowserSettingActivity.class);
        browser.findViewById(R.id.time_clean_all_date).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.listView)).performItemClick(null, 2, 2);

        // Row 2, the third choice in the dialog, stores 3 minutes and closes the dialog.
        assertEquals(3, PrefUtils.getPrivateBrowserCleanMinutes());
        assertFalse(dialog.isShowing());
        // A freshly set up screen reads the stored 3 minutes back. It shows the matching label as
        // the item's second child.
        browser = Robolectric.setupActivity(PrivateBrowserSettingActivity.class);
        CustomItemLayout item = (CustomItemLayout) browser.findViewById(R.id.time_clean_all_date);
        assertEquals(browser.getString(R.string.appclone_setting_clean_all_data_dialog_3minutes),
                ((TextView) item.getChildAt(1)).getText().toString());
    }
}
