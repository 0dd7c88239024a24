package com.talvalia.cmsandbox.helper.compat;

import android.os.IBinder;

import android.content.IRestrictionsManager;

public class IRestrictionsManagerCompat {

    public static Object asInterface(IBinder binder) {
        return IRestrictionsManager.Stub.asInterface(binder);
    }
}
