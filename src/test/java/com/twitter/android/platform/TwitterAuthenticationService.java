/*
 * Serves an account authenticator binder whose addAccount and getAuthToken calls are noted in the
 * static lastCall field, so callers can inspect them after binding. addAccount hands back the
 * shared static result bundle, and every other method answers null. Both static fields are shared
 * by all instances and binds.
 */
package com.twitter.android.platform;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * A plugin's authenticator service, under a name AuthenticatorManager looks for; it records the
 * calls that reach it.
 */
public class TwitterAuthenticationService extends Service {
    /**
     * Element 0 is the method name and the rest are the recorded arguments in order. It stays null
     * until the first recorded call, and each later call replaces it.
     */
    public static Object[] lastCall;
    /** What addAccount answers. */
    public static Bundle result = new Bundle();

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind builds a fresh authenticator, and getIBinder exposes its transport to the
        // caller.
        return new AbstractAccountAuthenticator(this) {
            @Override
            public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                    String[] requiredFeatures, Bundle options) {
                // The response and requiredFeatures arguments are not recorded.
                lastCall = new Object[] {"addAccount", accountType, authTokenType, options};
                return result;
            }

            @Override
            public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                    Bundle options) {
                lastCall = new Object[] {"getAuthToken", account, authTokenType, options};
                return null;
            }

            // Methods from here down record nothing in lastCall.
            @Override
            public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
                return null;
            }

            @Override
            public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
                return null;
            }

            @Override
            public String getAuthTokenLabel(String authTokenType) {
                return null;
            }

            @Override
            public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                    String authTokenType, Bundle options) {
                return null;
            }

            @Override
            public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
                return null;
            }
        }.getIBinder();
    }
}
