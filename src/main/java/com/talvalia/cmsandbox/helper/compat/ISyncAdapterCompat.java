package com.talvalia.cmsandbox.helper.compat;

import android.os.IBinder;

import android.content.ISyncAdapter;

public class ISyncAdapterCompat {

    public static Object asInterface(IBinder binder) {
        return ISyncAdapter.Stub.asInterface(binder);
    }
}
