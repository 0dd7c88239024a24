package com.talvalia.cmsandbox.hook.IAccountManager;

import android.content.Context;
import android.os.Build;

import com.talvalia.helper.Logger;

import java.lang.reflect.Method;

/**
 * 直接添加account
 */
public class addAccountExplicitly extends ReplaceAccountHookedMethodHandler {
    public addAccountExplicitly(Context hostContext) {
        super(hostContext);
        // On API 17 and below accountIndex stays -1, so no type argument is overwritten.
        if (Build.VERSION.SDK_INT > 17) {
            this.accountIndex = 1;
        }
    }

    @Override
    public Object invoke(Object who, Method method, Object[] args) throws Throwable {
        // Only logs; the rewriting is done by the parent class.
        Logger.log("xxx","#####addAccountExplicitly");
        return super.invoke(who, method, args);
    }
}
