package com.talvalia.cmsandbox.helper.compat;

import android.os.IBinder;

import android.os.IUserManager;

public class IUserManagerCompat {

    public static Object asInterface(IBinder binder) {
        return IUserManager.Stub.asInterface(binder);
    }
}
