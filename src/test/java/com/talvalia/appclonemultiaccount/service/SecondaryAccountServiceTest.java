/*
 * Checks that the secondary account service turns app lock on and off for a package, driven by the
 * extras of its start intents. A command with the add extra must also leave a handler in
 * HandlerHolder, and a later command with the remove extra clears the lock again.
 */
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

    /**
     * Builds an explicit start intent for the service. The key chooses the command and the value
     * is the package it acts on.
     */
    private static Intent extra(String key, String pkg) {
        return new Intent(RuntimeEnvironment.getApplication(), SecondaryAccountService.class).putExtra(key, pkg);
    }

    @Test
    public void keepsAppLockTargetsUntilRemoved() {
        ServiceController<SecondaryAccountService> service =
                Robolectric.buildService(SecondaryAccountService.class, extra("add_applock_monitor_target", "org.mozilla.focus")).create().startCommand(0, 1);
        assertNotNull(HandlerHolder.getHandler());
        assertTrue(PrefUtils.isAppLockEnabled("org.mozilla.focus"));

        // withIntent swaps the intent the controller delivers, and start id 2 sends a second
        // command to the service that is already created.
        service.withIntent(extra("remove_applock_monitor_target", "org.mozilla.focus")).startCommand(0, 2);
        assertFalse(PrefUtils.isAppLockEnabled("org.mozilla.focus"));
        service.destroy();
    }
}
