/*
 * Returns the platform's ServiceManager class as a Class object.
 */
package com.talvalia.helper.compat;

import android.os.ServiceManager;

public class ServiceManagerCompat {

    public static Class<?> getServiceManagerClass() {
        return ServiceManager.class;
    }
}
