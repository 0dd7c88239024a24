package com.talvalia.cmsandbox.helper.compat;

import android.os.IBinder;

import com.android.internal.telephony.ISub;

public class TelephonyISubCompat {

    public static Object asInterface(IBinder binder) {
        return ISub.Stub.asInterface(binder);
    }
}
