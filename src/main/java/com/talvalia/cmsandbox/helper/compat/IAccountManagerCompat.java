package com.talvalia.cmsandbox.helper.compat;

import android.os.IBinder;

import android.accounts.IAccountManager;

public class IAccountManagerCompat {

    public static Object asInterface(IBinder binder) {
        return IAccountManager.Stub.asInterface(binder);
    }
}
