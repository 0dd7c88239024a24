package com.talvalia.cmsandbox.helper.compat;

import android.os.IBinder;

import android.accounts.IAccountAuthenticator;

public class IAccountAuthenticatorCompat {

    public static Object asInterface(IBinder binder) {
        return IAccountAuthenticator.Stub.asInterface(binder);
    }
}
