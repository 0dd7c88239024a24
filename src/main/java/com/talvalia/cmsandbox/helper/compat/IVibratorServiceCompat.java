package com.talvalia.cmsandbox.helper.compat;

import android.os.IBinder;

import com.talvalia.sandbox.reflect.MethodUtils;

public class IVibratorServiceCompat {

    /**
     * android.os.IVibratorService is gone from API 31 on; there this throws
     * ClassNotFoundException.
     */
    public static Object asInterface(IBinder binder) throws Exception {
        return MethodUtils.invokeMethod(Class.forName("android.os.IVibratorService$Stub"), "asInterface", binder);
    }
}
