/*
 * Answers from the sandbox accounts with argument 0 as type and argument 1 as opPackageName.
 * opPackageName only matters when argument 0 is null, through the restricted-type lookup.
 */
package com.talvalia.cmsandbox.hook.IAccountManager;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class getAccountsByTypeForPackage extends GetAccountHookedMethodHandler {

    public getAccountsByTypeForPackage(Context hostContext) {
        super(hostContext);
    }


    @Override
    public Object invoke(Object who, Method method, Object[] args) throws Throwable{
        Object result = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            result = queryAccounts(who, (String) getArg(args,0,String.class), 0, (String) getArg(args,1,String.class), null);
        } else {
            // Above API 22, argument 2 is the extra package name.
            result = queryAccounts(who, (String) getArg(args,0,String.class), 0, (String) getArg(args,1,String.class), (String) getArg(args,2,String.class));
        }
        return result;
    }

}
