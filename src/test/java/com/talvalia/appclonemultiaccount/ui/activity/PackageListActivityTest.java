/*
 * Checks the screen that lists device apps from a passed list of package names. It must sort the
 * labels, skip names that are not installed, and count the rows in its header. It must drop an app
 * once a clone install is broadcast for it, and open the install screen when a row is tapped.
 * labelsOf reads the adapter's items past the header rows.
 */
package com.talvalia.appclonemultiaccount.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.model.PackageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageListActivityTest {

    @Test
    public void listsTheAppsSortedDropsAnInstalledOneAndATapOpensTheInstallScreen() {
        String[] labels = {"Zoo", "微信", "apple", "支付宝", "百度"};
        ArrayList<String> names = new ArrayList<String>();
        // Installs com.example.app0 to app4 with mixed Latin and Chinese labels. A sixth,
        // uninstalled name is passed as well, yet the header counts 5.
        for (int i = 0; i < labels.length; i++) {
            FlowFixture.addApp("com.example.app" + i, labels[i]);
            names.add("com.example.app" + i);
        }
        names.add("com.example.uninstalled");
        PackageListActivity activity = Robolectric.buildActivity(PackageListActivity.class,
                new Intent().putExtra("key_more_app_list", names)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_more_apps);
        TextView header = (TextView) list.findViewById(R.id.txt_more_apps);

        // Latin labels first, case ignored; Chinese ones by pinyin: bai du, wei xin, zhi fu bao.
        assertEquals(Arrays.asList("apple", "Zoo", "百度", "微信", "支付宝"), labelsOf(list));
        assertEquals(String.format(activity.getString(R.string.more_apps), 5), header.getText().toString());

        // Announcing the install of app1 (label 微信) removes its row, and the count drops to 4.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("plugin_installed without_cancel",
                Uri.parse("package://com.example.app1")));
        // The receiver runs on the main looper, so the broadcast is delivered only when the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("apple", "Zoo", "百度", "支付宝"), labelsOf(list));
        assertEquals(String.format(activity.getString(R.string.more_apps), 4), header.getText().toString());

        // With the header row at position 0, position 2 is the second app, Zoo. That is
        // com.example.app0, which the started intent must name.
        list.performItemClick(null, 2, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PluginInstallActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.app0", started.getStringExtra("key_appclone_package_name"));
        assertTrue(activity.isFinishing());
    }

    private static List<String> labelsOf(ListView list) {
        List<String> labels = new ArrayList<String>();
        // Starting at the header count skips header rows, whose adapter items are not
        // PackageItems.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            labels.add(((PackageItem) list.getAdapter().getItem(i)).mLabel.toString());
        }
        return labels;
    }
}
