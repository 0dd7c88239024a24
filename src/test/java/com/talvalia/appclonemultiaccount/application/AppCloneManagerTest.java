/*
 * Checks AppCloneManager's package rules: the app's own package is excluded, a package on the fake
 * device can still be refused by PackageUtils.canInstall, some names count as hidden or private
 * while an ordinary one does not, and associatedApps pairs an origin package with its partner.
 */
package com.talvalia.appclonemultiaccount.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.talvalia.appclonemultiaccount.utils.PackageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppCloneManagerTest {

    /**
     * Registers a bare package with only its names set, enough for lookups by package name; it is
     * package-private, so other tests in this package can reuse it.
     */
    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void excludedHiddenAndPrivatePackages() {
        install("com.android.vending");
        AppCloneManager manager = AppCloneManager.getInstance();
        assertTrue(AppCloneManager.isExcludedPackage(RuntimeEnvironment.getApplication().getPackageName()));
        assertFalse(PackageUtils.canInstall("com.android.vending"));
        assertTrue(manager.isHiddenPackage("com.google.android.gsf"));
        assertFalse(manager.isHiddenPackage("com.whatsapp"));
        assertTrue(manager.isPrivateApp("org.mozilla.focus"));
        assertFalse(manager.isPrivateApp("com.whatsapp"));
        assertEquals("com.facebook.orca", AppCloneManager.associatedApps.get("com.facebook.katana"));
    }
}
