package com.talvalia.appclonemultiaccount.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvalia.appclonemultiaccount.utils.AppContextProvider;

import java.util.HashSet;
import java.util.Set;

/**
 * Writes the usage counters the statistics reporter reads: per package, in the file named after
 * it, "enabled"/"disabled" (set to 1 when its clone is switched on/off) and "notbar" (launched
 * from the notification bar); in "__cm_agent_config", the package's weekly count of accounts
 * logged in.
 */
public class InfocService {
    private static final Set<String> sLoggedIn = new HashSet<String>();

    private static SharedPreferences prefs(String name) {
        // MODE_MULTI_PROCESS so that other processes using the same file reload it.
        return AppContextProvider.getContext().getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    public static void onAppEnabled(String pkg, boolean enabled) {
        // Always stores 1, as a flag rather than a count. commit writes before returning.
        prefs(pkg).edit().putInt(enabled ? "enabled" : "disabled", 1).commit();
    }

    /** Each account counts once a week; source 3 is the notification bar. */
    public static void onLaunch(String pkg, String accountId, int source) {
        if (source == 3) {
            prefs(pkg).edit().putBoolean("notbar", true).commit();
        }
        synchronized (sLoggedIn) {
            // add is false when this account was already counted since the last reset, so repeat
            // launches are not counted. A null accountId is counted under "null".
            if (sLoggedIn.add(pkg + "/" + accountId)) {
                SharedPreferences config = prefs("__cm_agent_config");
                // The read and write happen inside the lock, so concurrent launches in this
                // process lose no increment.
                config.edit().putInt(pkg, config.getInt(pkg, 0) + 1).commit();
            }
        }
    }

    /** Starts a new week after the reporter has sent and zeroed the counts. */
    public static void reset() {
        synchronized (sLoggedIn) {
            sLoggedIn.clear();
        }
    }
}
