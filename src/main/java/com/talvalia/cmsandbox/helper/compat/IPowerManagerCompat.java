package com.talvalia.cmsandbox.helper.compat;

import android.os.IBinder;

import android.os.IPowerManager;

public class IPowerManagerCompat {

    public static Object asInterface(IBinder binder) {
        return IPowerManager.Stub.asInterface(binder);
    }
}
