/*
 * Keeps each package's account list in the "appclone_accounts" shared preferences in multi-process
 * mode. addAccount appends a line only if that exact line is absent, so order is kept and
 * duplicates are dropped. getAccounts splits the stored value back into AccountInfo objects.
 */
package com.talvalia.appclonemultiaccount.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talvalia.appclonemultiaccount.monitor.AccountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts each app was launched with, in the order first used. Stored one package a key,
 * one "type:id" line an account.
 */
public class AccountRepository {

    private static SharedPreferences prefs() {
        return AppContextProvider.getContext().getSharedPreferences("appclone_accounts", Context.MODE_MULTI_PROCESS);
    }

    public static List<AccountInfo> getAccounts(String pkg) {
        List<AccountInfo> accounts = new ArrayList<AccountInfo>();
        // An absent key reads as the empty string, which splits into no entries and gives an empty
        // list.
        for (String entry : TextUtils.split(prefs().getString(pkg, ""), "\n")) {
            // The type is the text before the first colon, so an id that holds colons stays whole:
            // "2:a:b" gives type 2 and id "a:b".
            int sep = entry.indexOf(':');
            accounts.add(new AccountInfo(entry.substring(sep + 1), Integer.parseInt(entry.substring(0, sep))));
        }
        return accounts;
    }

    public static void addAccount(String pkg, String accountId, int type) {
        String entry = type + ":" + accountId;
        String stored = prefs().getString(pkg, "");
        for (String old : TextUtils.split(stored, "\n")) {
            // Matches type and id together; the same id with another type is stored as a new line.
            if (old.equals(entry)) {
                return;
            }
        }
        // The first entry goes in without a leading newline; apply writes in the background.
        prefs().edit().putString(pkg, stored.isEmpty() ? entry : stored + "\n" + entry).apply();
    }
}
