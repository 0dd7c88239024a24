/*
 * Handles a tap relayed from a notification, reading a mode, an app name and an account from the
 * intent. It acts only when the intent is present and HandlerHolder supplies a handler, and
 * otherwise the activity stays open with nothing done. Mode -1 returns to HomeActivity. Mode 0 or
 * 1 launches the app under the master or minor account, posts two messages to the shared handler
 * and records the account in per-app preferences. Every handled tap closes system dialogs, reports
 * statistics with the account state and finishes.
 */
package com.talvalia.appclonemultiaccount.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talvalia.appclonemultiaccount.HomeActivity;
import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.HandlerHolder;
import com.talvalia.appclonemultiaccount.monitor.AccountInfo;
import com.talvalia.appclonemultiaccount.utils.AccountRepository;
import com.talvalia.appclonemultiaccount.utils.AppContextProvider;
import com.talvalia.appclonemultiaccount.utils.LogUtils;
import com.talvalia.appclonemultiaccount.utils.PackageUtils;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;
import com.talvalia.common.statistics.StatisticsReporter;

import java.util.HashMap;
import java.util.List;

public class AccountSwitchActivity extends Activity {

    private static final String TAG = LogUtils.getTag(AccountSwitchActivity.class);

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_switch2);

        Intent intent = getIntent();
        Handler h = HandlerHolder.getHandler();

        if (intent != null && h != null) {
            // The default -2 matches no case, so an intent without this extra still reports
            // app_name and show_state with no action key, then finishes.
            int mode = intent.getIntExtra("ClickAccountIcon", -2);
            String app_name = intent.getStringExtra("app_name");
            String account = intent.getStringExtra("account_name");
            Intent closeDialog = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            LogUtils.log(TAG, "click notification bar: " + mode + ", app: " + app_name);

            if (app_name != null){
                // The preferences file is named after the app, so each app keeps its own
                // last_account value.
                SharedPreferences sp = AppContextProvider.getContext().getSharedPreferences(app_name, Context.MODE_MULTI_PROCESS);
                HashMap<String, String> props = new HashMap<>();
                props.put("login_app_type", app_name);
                props.put("login_switch_type", "2");
                HashMap<String, String> map = new HashMap<>();
                map.put("app_name", app_name);
                // Both messages are obtained up front but sent only in cases 0 and 1; message 5
                // goes 500 ms after message 2.
                Message msg = h.obtainMessage(2);
                Message m = h.obtainMessage(5);
                switch (mode) {
                    case -1:
                        sendBroadcast(closeDialog);
                        Intent i = new Intent(AppContextProvider.getContext(), HomeActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);

                        map.put("action", "4");// return home
                        break;
                    case 0:
                        sendBroadcast(closeDialog);
                        PrefUtils.putBoolean("key_jump_from_cmx", true);
                        PackageUtils.launchApp(app_name, account, false, 3);
                        h.sendMessage(msg);
                        h.sendMessageDelayed(m, 500);
                        // Reports only when the account flips: if the stored value is "minor", a
                        // case-0 tap reports and then stores "major", and a second case-0 tap
                        // reports nothing. The empty default means the first login never reports.
                        if (sp.getString("last_account", "").equals("minor")) {
                            StatisticsReporter.report("multiapplock_account_login_day", props);
                        }
                        // commit writes synchronously, so the value is stored before finish runs.
                        sp.edit().putString("last_account", "major").commit();

                        map.put("action", "2");// login master
                        break;
                    case 1:
                        sendBroadcast(closeDialog);
                        PrefUtils.putBoolean("key_jump_from_cmx", true);
                        PackageUtils.launchApp(app_name, account, true, 3);
                        h.sendMessage(msg);
                        h.sendMessageDelayed(m, 500);
                        if (sp.getString("last_account", "").equals("major")) {
                            StatisticsReporter.report("multiapplock_account_login_day", props);
                        }
                        sp.edit().putString("last_account", "minor").commit();

                        map.put("action", "3");// login minor
                        break;
                }
                map.put("show_state", "" + getAccountState(app_name));
                StatisticsReporter.report("multiapplock_notification_bar", map);
                finish();
            }
        }
    }

    /**
     * @return 1 - both a type 1 and a type 2 account exist for the package, 2 - otherwise
     */
    private int getAccountState(String packageName) {
        // The state stays 2 unless the loop finds at least one type-1 and one type-2 account; an
        // empty list gives 2, and a later account of the same type only replaces the earlier one.
        int state = 2;
        AccountInfo majorAccount = null;
        AccountInfo minorAccount = null;
        List<AccountInfo> accounts = AccountRepository.getAccounts(packageName);
        for (AccountInfo a : accounts) {
            if (a.getAccountType() == 1) {
                majorAccount = a;
            } else if (a.getAccountType() == 2) {
                minorAccount = a;
            }
        }
        if (majorAccount != null && minorAccount != null) {
            state = 1;
        }
        return state;
    }
}
