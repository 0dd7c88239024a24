/*
 * Dynamic hook placed on an authenticator response binder; only onResult is intercepted, so a
 * result bundle can be rewritten before it is forwarded.
 */
package com.talvalia.cmsandbox.hook.IAccountAuthenticatorResponse;

import android.content.Context;

import com.talvalia.cmsandbox.hook.DynamicHook;

/**
 * 用来接收{@link android.accounts.AbstractAccountAuthenticator} 中各种方法调用的结果
 */
public class IAccountAuthenticatorResponseHook extends DynamicHook {

    public IAccountAuthenticatorResponseHook(Context hostContext) {
        super(hostContext);
    }

    @Override
    protected void initHookedMethods() {
        hookedMethods.put("onResult", new onResult(context));
    }
}
