package com.talvalia.cmsandbox.helper.compat;

import android.os.IBinder;

import android.accounts.IAccountAuthenticatorResponse;

public class IAccountAuthenticatorResponseCompat {

    public static Object asInterface(IBinder binder) {
        return IAccountAuthenticatorResponse.Stub.asInterface(binder);
    }
}
