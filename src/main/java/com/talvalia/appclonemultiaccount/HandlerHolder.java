package com.talvalia.appclonemultiaccount;

import android.os.Handler;

/**
 * The handler of the running SecondaryAccountService; null while the service is not running.
 */
public class HandlerHolder {
    private static Handler sHandler;

    public static Handler getHandler() {
        return sHandler;
    }

    /**
     * SecondaryAccountService sets this in onCreate and clears it in onDestroy, so callers must
     * expect null.
     */
    public static void setHandler(Handler handler) {
        sHandler = handler;
    }
}
