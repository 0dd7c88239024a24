package com.talvalia.cmsandbox.hook.IAccountAuthenticator;

import android.content.Context;

import com.talvalia.cmsandbox.hook.BnObjectHook;

/**
 * 拦截 IAccountAuthenticator 的 Binder 事务：addAccount 与 getAuthToken
 */
public class IAccountAuthenticatorHook extends BnObjectHook {

    public IAccountAuthenticatorHook(Context hostContext) {
        super(hostContext);
    }

    @Override
    protected void initTransactionHandlers() {
        // Keys are Binder transaction codes; only codes 1 and 3 are intercepted here.
        transactionHandlers.put(1, new addAccount(context));
        transactionHandlers.put(3, new getAuthToken(context));
    }
}
