/*
 * Drives the PIN keypad screens with a stored open password of "1234". ChangePassword asks for the
 * old PIN, then a new one and its confirmation, and is expected to save only when all three pass.
 * Each refusal is checked by its toast text, by the stored PIN staying "1234" and by the screen
 * staying open. The last test opens the app's launcher activity, AddAppPassword, and expects its
 * keypad to record nothing under this package.
 */
package com.talvalia.appclonemultiaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {
    /**
     * Keypad cell ids indexed by digit, so DIGITS[7] is the key for '7'.
     */
    private static final int[] DIGITS = {R.id.rl0, R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4,
            R.id.rl5, R.id.rl6, R.id.rl7, R.id.rl8, R.id.rl9};
    private SharedPreferences pref;
    private ChangePassword activity;

    @Before
    public void seedPin() {
        pref = RuntimeEnvironment.getApplication().getSharedPreferences("mypref", Context.MODE_PRIVATE);
        // Seeded before setupActivity, which runs the screen's creation at once.
        pref.edit().putString("openpassword", "1234").commit();
        activity = Robolectric.setupActivity(ChangePassword.class);
    }

    /** Types the digits on the keypad and presses OK. */
    static void enter(Activity activity, String pin) {
        // Only the characters 0 to 9 are valid: '5' - '0' gives index 5, while any other character
        // falls outside DIGITS and throws.
        for (char c : pin.toCharArray()) {
            activity.findViewById(DIGITS[c - '0']).performClick();
        }
        activity.findViewById(R.id.rlOk).performClick();
    }

    private String header() {
        return ((TextView) activity.findViewById(R.id.lock_textView1)).getText().toString();
    }

    @Test
    public void oldNewAndConfirmStoreTheNewPin() {
        assertEquals("Please enter old password", header());
        enter(activity, "1234");
        enter(activity, "5678");
        enter(activity, "5678");
        assertEquals("5678", pref.getString("openpassword", null));
        assertEquals("Password has been changed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongOldPinShortPinAndMismatchedConfirmAreRefused() {
        enter(activity, "9999");
        assertEquals("Incorrect Password", ShadowToast.getTextOfLatestToast());
        assertEquals("Please enter old password", header());
        enter(activity, "1234");
        // Three digits are refused; the screen is expected to keep waiting for a new PIN, so the
        // next two entries are the new one and its confirmation.
        enter(activity, "567");
        assertEquals("Password is too Short or Long...", ShadowToast.getTextOfLatestToast());
        enter(activity, "5678");
        enter(activity, "5670");
        assertEquals("Password not matched to confirm password", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", pref.getString("openpassword", null));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theLauncherOpensAddAppPasswordWhoseKeypadDoesNothingUnderThisPackage() {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher entry of this package resolves to AddAppPassword rather than the home
        // screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AddAppPassword.class.getName(), launch.getComponent().getClassName());
        AddAppPassword add = Robolectric.buildActivity(AddAppPassword.class, launch).setup().get();
        enter(add, "5678");
        enter(add, "5678");
        assertEquals(0, ((LinearLayout) add.findViewById(R.id.ll_dots)).getChildCount());
        assertNull(shadowOf(add).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("1234", pref.getString("openpassword", null));
    }
}
