/*
 * Rewrites getAccountsByFeatures. The response at argument 0 is wrapped in an
 * IAccountManagerResponseHook built with the caller's original type, and then that type is
 * replaced by the sandbox type. In the four-argument form, a package accepted by isHostPackage
 * becomes the host package.
 */
package com.talvalia.cmsandbox.hook.IAccountManager;

import android.content.Context;

import com.talvalia.cmsandbox.hook.BaseHookedMethodHandler;
import com.talvalia.cmsandbox.hook.IAccountManagerResponse.IAccountManagerResponseHook;
import com.talvalia.helper.AccountUtils;

import java.lang.reflect.Method;

public class getAccountsByFeatures extends BaseHookedMethodHandler {
    public getAccountsByFeatures(Context hostContext) {
        super(hostContext);
    }

    @Override
    public Object invoke(Object who, Method method, Object[] args) throws Throwable {
        if (args[0] != null) {
            // The hook is built before args[1] is overwritten, so it still receives the caller's
            // account type.
            final IAccountManagerResponseHook responseHook = new IAccountManagerResponseHook(hostContext, (String) args[1]);
            try {
                responseHook.install();
                Object wrapped = responseHook.wrapBinder(args[0]);
                if (wrapped != null) {
                    args[0] = wrapped;
                }
            } catch (Exception e) {
            }
        }
        if (args[1] != null && (args[1] instanceof String)) {
            args[1] = "com.talvalia.sandbox.auth";
        }
        if (args.length == 4 && args[3] != null && (args[3] instanceof String) && AccountUtils.isHostPackage((String) args[3])) {
            args[3] = hostContext.getPackageName();
        }
        return super.invoke(who, method, args);
    }

}
