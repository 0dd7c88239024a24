package com.talvalia.appclonemultiaccount.ui.activity;

import static com.talvalia.appclonemultiaccount.ui.activity.FlowFixture.PKG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.utils.PackageUtils;
import com.talvalia.sandbox.plugin.PluginPaths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PluginRemoveActivityTest {

    @After
    public void tearDown() throws Exception {
        FlowFixture.tearDown();
    }

    private static File pluginWithData() throws Exception {
        Application app = FlowFixture.appAndSandbox();
        PackageUtils.installPackage(PKG);
        File dataDir = new File(PluginPaths.getPluginDataDir(app, PKG));
        new File(dataDir, "notes.db").createNewFile();
        return dataDir;
    }

    private static Intent remove(boolean toggleClearData) {
        PluginRemoveActivity activity = Robolectric.buildActivity(PluginRemoveActivity.class,
                new Intent().putExtra("key_appclone_package_name", PKG)).setup().get();
        if (toggleClearData) {
            activity.findViewById(R.id.layout_clear_data).performClick();
        }
        activity.findViewById(R.id.txt_remove).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("key_remove_confirm", false));
        assertEquals(PKG, result.getStringExtra("key_appclone_package_name"));
        return result;
    }

    @Test
    public void removeWithClearDataClearsThePluginDataAndConfirms() throws Exception {
        File dataDir = pluginWithData();
        assertTrue(remove(false).getBooleanExtra("key_clear_data", false));
        assertEquals(0, dataDir.list().length);
    }

    @Test
    public void removeWithClearDataUncheckedKeepsTheData() throws Exception {
        File dataDir = pluginWithData();
        assertFalse(remove(true).getBooleanExtra("key_clear_data", true));
        assertEquals(1, dataDir.list().length);
    }
}
