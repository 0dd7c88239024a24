/*
 * Exercises the app-lock screens. The password screen takes a new PIN when it has launch_mode and
 * checks the stored PIN when it does not. The safe question screen stores a question and answer.
 * The forgotten-password path answers that question to reach a PIN reset. The helpers type digits
 * on the lock view by tag, start an activity with an explicit class, and fill text fields. enter
 * is also used by the private app fragment test to unlock its embedded lock view.
 */
package com.talvalia.appclonemultiaccount.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /** Types the PIN on the AppLockScreenView inside root and presses OK. */
    public static void enter(View root, String pin) {
        View screen = root.findViewById(R.id.appLockScreenView);
        // Appending "K" makes the last tap go to the view tagged "OK". "1234" becomes five clicks:
        // 1, 2, 3, 4, OK. Each digit view is found by the tag equal to that digit.
        for (char c : (pin + "K").toCharArray()) {
            screen.findViewWithTag(c == 'K' ? "OK" : String.valueOf(c)).performClick();
        }
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setClass makes the caller's intent explicit and keeps its extras. A started intent taken
        // from another screen can be replayed with its extras intact.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    private static void answer(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void setsALockPasswordThenUnlocksWithItAlone() {
        AppLockPasswordActivity set = start(AppLockPasswordActivity.class, new Intent().putExtra("launch_mode", true));
        View root = set.getWindow().getDecorView();
        enter(root, "123");
        enter(root, "1234");
        enter(root, "5678");
        // After the three-digit entry and the unequal pair 1234 then 5678, no password has been
        // stored.
        assertEquals("", PrefUtils.getAppLockPassword());
        // Two equal entries in a row store the PIN, and in launch mode the screen then finishes.
        enter(root, "1234");
        enter(root, "1234");
        assertEquals("1234", PrefUtils.getAppLockPassword());
        assertTrue(set.isFinishing());

        AppLockSafeQuestionActivity question = start(AppLockSafeQuestionActivity.class, new Intent());
        answer(question, R.id.safe_question_edit, "First pet?");
        answer(question, R.id.safe_answer_edit, "Rex");
        question.findViewById(R.id.safe_question_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(question).getResultCode());
        assertTrue(PrefUtils.hasSafeQuestion());

        // Without launch_mode the screen checks against the stored PIN. A wrong PIN keeps it open,
        // and the right one finishes it with RESULT_OK.
        AppLockPasswordActivity check = start(AppLockPasswordActivity.class, new Intent());
        enter(check.getWindow().getDecorView(), "4321");
        assertFalse(check.isFinishing());
        enter(check.getWindow().getDecorView(), "1234");
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
    }

    @Test
    public void forgottenPasswordIsResetAfterTheRightSafeAnswer() {
        PrefUtils.setSafeQuestion("First pet?");
        PrefUtils.setSafeQuestionAnswer("Rex");
        AppLockPasswordActivity lock = start(AppLockPasswordActivity.class, new Intent());
        // The title bar's right button starts the forgotten-password path. Its intent is replayed
        // as the question screen's own, so password_reset reaches that screen.
        Intent forgot = SettingsScreensTest.clickAndGetStarted(lock, R.id.main_title_btn_right);
        assertEquals(AppLockSafeQuestionActivity.class.getName(), forgot.getComponent().getClassName());
        assertTrue(forgot.getBooleanExtra("password_reset", false));

        AppLockSafeQuestionActivity question = start(AppLockSafeQuestionActivity.class, forgot);
        // In reset mode the stored question is shown filled in.
        assertEquals("First pet?", ((EditText) question.findViewById(R.id.safe_question_edit)).getText().toString());
        answer(question, R.id.safe_answer_edit, "Max");
        question.findViewById(R.id.safe_question_ok).performClick();
        assertEquals(question.getString(R.string.al_wrong_answer), ShadowToast.getTextOfLatestToast());
        // The answer check ignores case. "Max" only shows the wrong-answer toast, while "rex"
        // matches the stored "Rex" and opens the password screen in launch mode so a new PIN can
        // be set.
        answer(question, R.id.safe_answer_edit, "rex");
        Intent reset = SettingsScreensTest.clickAndGetStarted(question, R.id.safe_question_ok);
        assertEquals(AppLockPasswordActivity.class.getName(), reset.getComponent().getClassName());
        assertTrue(reset.getBooleanExtra("launch_mode", false));
    }
}
