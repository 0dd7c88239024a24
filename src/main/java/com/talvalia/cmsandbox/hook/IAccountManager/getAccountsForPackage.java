/*
 * Passes a null type, so queryAccounts looks up the restricted account type of the package named
 * in argument 0. Argument 1 is the uid, and above API 22 argument 2 is the package name. The call
 * is not forwarded.
 */
package com.talvalia.cmsandbox.hook.IAccountManager;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class getAccountsForPackage extends GetAccountHookedMethodHandler {

    public getAccountsForPackage(Context hostContext) {
        super(hostContext);
    }


    @Override
    public Object invoke(Object who, Method method, Object[] args) throws Throwable{
        Object res=null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            String packageName = (String) getArg(args,0,String.class);
            res=queryAccounts(who, null, (Integer) getArg(args,1,Integer.class), packageName, null);
        } else {
            String packageName = (String) getArg(args,0,String.class);
            res=queryAccounts(who, null, (Integer) getArg(args,1,Integer.class), packageName, (String) getArg(args,2,String.class));
        }
        return res;
    }
}
