package com.talvalia.appclonemultiaccount.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest {

    @Test
    public void enablingACloneCountsItOnceAndLeavesCountersForTheReporter() {
        PrefUtils.setAppEnabled("com.whatsapp", true);
        PrefUtils.setAppEnabled("com.whatsapp", true);
        PrefUtils.setAppEnabled("org.telegram.messenger", true);
        assertTrue(PrefUtils.isAppEnabled("com.whatsapp"));
        assertEquals(2, PrefUtils.getCloneCount());
        assertEquals(2, PrefUtils.getAppList().size());

        PrefUtils.setAppEnabled("com.whatsapp", false);
        assertFalse(PrefUtils.isAppEnabled("com.whatsapp"));
        SharedPreferences counters = RuntimeEnvironment.getApplication().getSharedPreferences("com.whatsapp", Context.MODE_MULTI_PROCESS);
        assertEquals(1, counters.getInt("enabled", 0));
        assertEquals(1, counters.getInt("disabled", 0));
    }

    @Test
    public void anAppIsNewUntilOpened() {
        assertTrue(PrefUtils.isAppNew("com.whatsapp"));
        PrefUtils.setAppNew("com.whatsapp", false);
        assertFalse(PrefUtils.isAppNew("com.whatsapp"));
        assertTrue(PrefUtils.isAppNew("org.telegram.messenger"));
    }

    @Test
    public void literalKeysAreStoredAsNamed() {
        PrefUtils.putString("key_display_associate_app", "com.facebook.katana");
        PrefUtils.putInt("private_album_import_count", 3);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("appclone_prefs", Context.MODE_MULTI_PROCESS);
        assertEquals("com.facebook.katana", prefs.getString("key_display_associate_app", ""));
        assertEquals(3, prefs.getInt("private_album_import_count", 0));
    }
}
