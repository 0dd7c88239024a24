package com.talvalia.cmsandbox.helper.compat;

import android.os.IBinder;

import com.android.internal.telephony.ITelephonyRegistry;

public class ITelephonyRegistryCompat {

    public static Object asInterface(IBinder binder) {
        return ITelephonyRegistry.Stub.asInterface(binder);
    }
}
