package com.talvalia.appclonemultiaccount.utils;

/**
 * Resource strings from the application context, usable before any activity exists.
 */
public class AppContextHolder {

    /**
     * Needs no activity, but AppContextProvider must already hold a context.
     */
    public static String getString(int resId) {
        return AppContextProvider.getContext().getString(resId);
    }
}
