/*
 * Answers getAccounts from the sandbox's own accounts, with argument 0 as the type filter. Above
 * API 22, argument 1 is also handed to queryAccounts. The call to the real service is not
 * forwarded.
 */
package com.talvalia.cmsandbox.hook.IAccountManager;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * IAccountManager getAccounts方法
 */
public class getAccounts extends GetAccountHookedMethodHandler {
    public getAccounts(Context hostContext) {
        super(hostContext);
    }

    @Override
    public Object invoke(Object who, Method method, Object[] args) throws Throwable {
        Object result = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            result = queryAccounts(who, (String) getArg(args,0,String.class), 0, null, null);
        } else {
            result = queryAccounts(who, (String) getArg(args,0,String.class), 0, null, (String) getArg(args,1,String.class));
        }
        return result;
    }
}
