package com.talvalia.sandbox.stub;

import android.os.Binder;

/**
 * Token of a plugin service the sandbox creates itself; the activity thread keys services by it.
 */
public class ServiceToken extends Binder {
}
