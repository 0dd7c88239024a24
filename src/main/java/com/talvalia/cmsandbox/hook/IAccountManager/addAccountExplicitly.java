package com.talvalia.cmsandbox.hook.IAccountManager;

import android.content.Context;

import com.talvalia.helper.Logger;

import java.lang.reflect.Method;

/**
 * 直接添加account
 */
public class addAccountExplicitly extends ReplaceAccountHookedMethodHandler {
    public addAccountExplicitly(Context hostContext) {
        super(hostContext);
        // accountIndex stays -1: the parent encodes the type of the Account at index 0, and index 1
        // is the password, which goes on as given.
    }

    @Override
    public Object invoke(Object who, Method method, Object[] args) throws Throwable {
        // Only logs; the rewriting is done by the parent class.
        Logger.log("xxx","#####addAccountExplicitly");
        return super.invoke(who, method, args);
    }
}
