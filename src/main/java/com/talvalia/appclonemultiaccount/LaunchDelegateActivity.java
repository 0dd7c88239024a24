/*
 * Acts as a screen-less step for a shortcut. It reads a package name from the intent extra,
 * launches that app's clone when cloning and the app are both enabled, and otherwise shows a
 * toast. Either way it reports a "multiapplock_shortcut_click" event with a state code and
 * finishes at once.
 */
package com.talvalia.appclonemultiaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.talvalia.appclonemultiaccount.monitor.AccountInfo;
import com.talvalia.appclonemultiaccount.utils.AccountRepository;
import com.talvalia.appclonemultiaccount.utils.LogUtils;
import com.talvalia.appclonemultiaccount.utils.PackageUtils;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;
import com.talvalia.common.statistics.StatisticsReporter;

import java.util.HashMap;
import java.util.List;

public class LaunchDelegateActivity extends Activity {
    public static final String logTag = LogUtils.getTag(LaunchDelegateActivity.class);

    private String packageName;
    private boolean cloneEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        packageName = getIntent().getStringExtra("key_appclone_package_name");

        cloneEnabled = PackageUtils.isCloneEnabled(packageName);

        byte state;
        // Both the clone switch and the per-app preference must be on; only then is the state 1.
        if (cloneEnabled && PrefUtils.isAppEnabled(packageName)) {
            List<AccountInfo> accounts = AccountRepository.getAccounts(packageName);
            LogUtils.log(logTag, "get " + accounts.size() + " accounts in " + packageName);
            // Keeps the last account of type 2
            AccountInfo masterAccountInfo = null;
            for (AccountInfo info : accounts) {
                if (info.getAccountType() == 2) {
                    masterAccountInfo = info;
                }
            }
            PrefUtils.putBoolean("key_jump_from_cmx", true);
            // With no account of type 2, a null account id is passed to the launch.
            PackageUtils.launchApp(packageName, masterAccountInfo != null ? masterAccountInfo.getAccountId() : null, true, 2);
            if (!PrefUtils.isConfigRefreshed(packageName) && PrefUtils.isConfigChanged(packageName)) {
                // The refreshed flag is set before broadcasting, so the refresh is sent once until
                // that flag is cleared.
                PrefUtils.setConfigRefreshed(packageName, true);

                Intent intent = new Intent("com.secondaccount.intent.action.RefreshApp");
                intent.putExtra("key_appclone_package_name", packageName);
                sendBroadcast(intent);
            }
            state = 1;
        } else {
            Toast.makeText(getApplicationContext(), R.string.app_shortcut_cannot_work, Toast.LENGTH_LONG).show();
            // State 2 means cloning is enabled but the app is switched off; state 3 means cloning
            // is not enabled.
            state = (byte) (cloneEnabled ? 2 : 3);
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("state", "" + state);
        map.put("app_name", packageName);
        StatisticsReporter.report("multiapplock_shortcut_click", map);
        finish();
    }
}
