/*
 * Handler for IAccountManager.addAccount. Above API 17, where accountIndex is 1, it encodes the
 * auth token type argument with the caller's account type and broadcasts that type to the host
 * package before the generic rewriting. On API 17 and below, accountIndex stays -1 and the call
 * only gets the generic rewriting.
 */
package com.talvalia.cmsandbox.hook.IAccountManager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.talvalia.helper.AccountUtils;
import com.talvalia.helper.Logger;

import java.lang.reflect.Method;

public class addAccount extends ReplaceAccountHookedMethodHandler {

    public addAccount(Context hostContext) {
        super(hostContext);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.accountIndex = 1;
        }
    }

    @Override
    public Object invoke(Object who, Method method, Object[] args) throws Throwable {
        if (accountIndex != -1) {
            String accountType = (String) getArg(args, accountIndex, String.class);
            String authTokenType = (String) getArg(args, accountIndex + 1, String.class);
            // This must run before super.invoke, which overwrites args[1] with the sandbox type
            // and would lose the caller's account type.
            args[accountIndex + 1] = AccountUtils.encodeAccountName(authTokenType, accountType);
            sendAddAccountBroadcast(accountType);
        }
        return super.invoke(who, method, args);
    }

    private void sendAddAccountBroadcast(String accountType) throws Throwable {
        Logger.log("addAccount", "send add account broadcast, type is " + accountType);
        Intent intent = new Intent("com.talvalia.sandbox.ACTION_ADD_ACCOUNT");
        intent.setPackage(hostContext.getPackageName());
        intent.setData(Uri.parse("type://" + accountType));
        hostContext.sendBroadcast(intent);
    }
}
