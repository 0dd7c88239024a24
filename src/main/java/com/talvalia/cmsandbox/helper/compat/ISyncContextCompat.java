package com.talvalia.cmsandbox.helper.compat;

import android.os.IBinder;

import android.content.ISyncContext;

public class ISyncContextCompat {

    public static Object asInterface(IBinder binder) {
        return ISyncContext.Stub.asInterface(binder);
    }
}
