package com.talvalia.cmsandbox.hook.IAccountAuthenticator;

import android.content.Context;
import android.os.IBinder;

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
        // Keys are Binder transaction codes; only addAccount and getAuthToken are intercepted here.
        transactionHandlers.put(IBinder.FIRST_CALL_TRANSACTION, new addAccount(context));
        transactionHandlers.put(IBinder.FIRST_CALL_TRANSACTION + 2, new getAuthToken(context));
    }
}
