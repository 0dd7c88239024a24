package com.talvalia.appclonemultiaccount.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.ui.activity.AppLockSafeQuestionActivity;
import com.talvalia.appclonemultiaccount.ui.activity.AppLockTest;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrivateAppFragmentTest {
    private FragmentActivity host;
    private View root;

    private void showFragment() {
        host = Robolectric.setupActivity(FragmentActivity.class);
        PrivateAppFragment fragment = new PrivateAppFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        root = fragment.getView();
    }

    private void assertLocked(boolean locked) {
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
        AppLockTest.enter(root, "4321");
        assertLocked(true);
        AppLockTest.enter(root, "1234");
        assertLocked(false);
    }

    @Test
    public void firstUnlockSetsThePasswordThenAsksForTheSafeQuestion() {
        PrefUtils.setPrivateLockActivated(true);
        showFragment();
        AppLockTest.enter(root, "2468");
        AppLockTest.enter(root, "2468");
        assertEquals("2468", PrefUtils.getAppLockPassword());
        Intent question = shadowOf(host).getNextStartedActivity();
        assertEquals(AppLockSafeQuestionActivity.class.getName(), question.getComponent().getClassName());
        assertLocked(true);

        PrefUtils.setSafeQuestion("First pet?");
        shadowOf(host).receiveResult(question, Activity.RESULT_OK, null);
        assertLocked(false);
    }
}
