package com.talvalia.appclonemultiaccount.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talvalia.appclonemultiaccount.HandlerHolder;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SecondaryAccountServiceTest {

    private static Intent extra(String key, String pkg) {
        return new Intent(RuntimeEnvironment.getApplication(), SecondaryAccountService.class).putExtra(key, pkg);
    }

    @Test
    public void keepsMonitorTargetsUntilRemoved() {
        ServiceController<SecondaryAccountService> service =
                Robolectric.buildService(SecondaryAccountService.class, extra("add_app_monitor_target", "com.whatsapp")).create().startCommand(0, 1);
        assertNotNull(HandlerHolder.getHandler());
        service.withIntent(extra("add_applock_monitor_target", "org.mozilla.focus")).startCommand(0, 2);
        assertTrue(PrefUtils.isAppMonitored("com.whatsapp"));
        assertTrue(PrefUtils.isAppLockEnabled("org.mozilla.focus"));

        service.withIntent(extra("remove_app_monitor_target", "com.whatsapp")).startCommand(0, 3);
        service.withIntent(extra("remove_applock_monitor_target", "org.mozilla.focus")).startCommand(0, 4);
        assertFalse(PrefUtils.isAppMonitored("com.whatsapp"));
        assertFalse(PrefUtils.isAppLockEnabled("org.mozilla.focus"));
        service.destroy();
    }
}
