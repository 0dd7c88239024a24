package com.talvalia.cmsandbox.helper.compat;

import android.os.IBinder;

import com.android.internal.telephony.ITelephony;

public class ITelephonyCompat {

    public static Object asInterface(IBinder binder) {
        return ITelephony.Stub.asInterface(binder);
    }
}
