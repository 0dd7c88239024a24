package com.talvalia.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.talvalia.sandbox.pm.PluginManager2;

/**
 * Accounts of plugins are kept under the one sandbox account type; the original type travels in
 * the account name as "name@type" (the type is after the last '@').
 */
public class AccountUtils {
    private static final String SANDBOX_ACCOUNT_TYPE = "com.talvalia.sandbox.auth";
    private static final String EXTRA_TARGET_INTENT = "com.talvalia.sandbox.target_intent";

    private static Context hostContext() {
        return PluginManager2.getInstance().context;
    }

    /**
     * The host itself and every plugin it holds.
     */
    public static boolean isHostPackage(String pkg) {
        Context context = hostContext();
        return pkg != null && context != null
                && (pkg.equals(context.getPackageName()) || PluginManager2.getInstance().isInstalled(pkg));
    }

    /**
     * An app the device does not have, so the sandbox uses its own copy of the apk.
     */
    public static boolean isInternalApp(String pkg) {
        Context context = hostContext();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(pkg, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /**
     * An intent for target that carries the given intent; getTargetIntent reads it back.
     */
    public static Intent retargetIntent(Intent intent, ComponentName target) {
        return new Intent().setComponent(target).putExtra(EXTRA_TARGET_INTENT, intent);
    }

    public static Intent getTargetIntent(Intent intent) {
        return intent != null ? intent.getParcelableExtra(EXTRA_TARGET_INTENT) : null;
    }

    public static String encodeAccountName(String name, String type) {
        return (name == null ? "" : name) + "@" + (type == null ? "" : type);
    }

    private static int separator(String encoded) {
        return encoded == null ? -1 : encoded.lastIndexOf('@');
    }

    public static String parseAccountType(String encoded) {
        int at = separator(encoded);
        return at < 0 || at == encoded.length() - 1 ? null : encoded.substring(at + 1);
    }

    /**
     * The name part of an encoded name (authTokenType in the encoding of addAccount); a text that
     * was never encoded comes back as it is.
     */
    public static String parseAuthTokenType(String encoded) {
        int at = separator(encoded);
        return at < 0 ? encoded : at == 0 ? null : encoded.substring(0, at);
    }

    /**
     * A null type matches every account.
     */
    public static boolean matchesAccountType(String encodedName, String type) {
        return type == null || type.equals(parseAccountType(encodedName));
    }

    /**
     * The account under its own name and type; other accounts come back as they are.
     */
    public static Account decodeAccount(Account account) {
        // Decoding needs both a name before the last '@' and a type after it; otherwise the
        // account stays as it is.
        if (account == null || !SANDBOX_ACCOUNT_TYPE.equals(account.type)
                || separator(account.name) <= 0 || parseAccountType(account.name) == null) {
            return account;
        }
        return new Account(parseAuthTokenType(account.name), parseAccountType(account.name));
    }

    public static Account restoreAccount(Account account) {
        return decodeAccount(account);
    }

    public static Account getRealAccount(Account account) {
        return decodeAccount(account);
    }

    /**
     * Puts back the package name the account hooks replaced with the host's.
     */
    public static void restoreBundle(Bundle bundle) {
        if (bundle != null && bundle.containsKey("AUTH_OLD_KEY_ANDROID_PACKAGE_NAME")) {
            // The old value is copied before its key is removed.
            bundle.putString("androidPackageName", bundle.getString("AUTH_OLD_KEY_ANDROID_PACKAGE_NAME"));
            bundle.remove("AUTH_OLD_KEY_ANDROID_PACKAGE_NAME");
        }
    }

    /**
     * Some account is signed in to the sandbox.
     */
    public static boolean isLoggedIn() {
        Context context = hostContext();
        // Counts the real accounts of the single sandbox type, not the types they stand for.
        return context != null && AccountManager.get(context).getAccountsByType(SANDBOX_ACCOUNT_TYPE).length > 0;
    }
}
