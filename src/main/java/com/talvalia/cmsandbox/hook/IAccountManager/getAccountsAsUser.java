/*
 * Like getAccounts, but the uid at argument 1 is handed to queryAccounts, and above API 22 the
 * package name comes from argument 2. The result comes only from queryAccounts; the call is not
 * forwarded.
 */
package com.talvalia.cmsandbox.hook.IAccountManager;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class getAccountsAsUser extends GetAccountHookedMethodHandler {
    public getAccountsAsUser(Context hostContext) {
        super(hostContext);
    }

    @Override
    public Object invoke(Object who, Method method, Object[] args) throws Throwable {
        Object result = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            result = queryAccounts(who, (String) getArg(args,0,String.class), (Integer) getArg(args,1,Integer.class), null, null);
        } else {
            result = queryAccounts(who, (String) getArg(args,0,String.class), (Integer) getArg(args,1,Integer.class), null, (String) getArg(args,2,String.class));
        }
        return result;
    }
}
