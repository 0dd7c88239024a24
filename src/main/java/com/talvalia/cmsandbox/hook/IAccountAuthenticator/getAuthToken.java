/*
 * Serves the getAuthToken Binder transaction of the authenticator. It reads the request parcel
 * field by field and swaps the response binder for one wrapped by
 * IAccountAuthenticatorResponseHook, so the result bundle can be rewritten on its way back. It
 * then calls getAuthToken on the target object by reflection. Errors while reading or wrapping the
 * response are printed and the call proceeds.
 */
package com.talvalia.cmsandbox.hook.IAccountAuthenticator;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.talvalia.cmsandbox.helper.compat.IAccountAuthenticatorResponseCompat;
import com.talvalia.cmsandbox.hook.BaseTransactionMethodHandler;
import com.talvalia.cmsandbox.hook.IAccountAuthenticatorResponse.IAccountAuthenticatorResponseHook;
import com.talvalia.sandbox.reflect.MethodUtils;

public class getAuthToken extends BaseTransactionMethodHandler {

    public getAuthToken(Context hostContext) {
        super(hostContext);
    }

    public String getInterfaceDescriptor() {
        return "android.accounts.IAccountAuthenticator";
    }

    @Override
    public boolean onTransact(Object who, Parcel data, Parcel reply, int flags) throws Throwable {
        data.enforceInterface(getInterfaceDescriptor());

        Object response = null;
        try {
            response = IAccountAuthenticatorResponseCompat.asInterface(data.readStrongBinder());
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // If the binder could not be read, response is null. When wrapBinder returns null, the
        // original response is passed on.
        final IAccountAuthenticatorResponseHook responseHook = new IAccountAuthenticatorResponseHook(hostContext);
        try {
            responseHook.install();
            Object wrapped = responseHook.wrapBinder(response);
            if (wrapped != null) {
                response = wrapped;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Account and Bundle are each preceded by an int presence flag; 0 yields null and nothing
        // more is read for that field. The order account, token type, options must match the
        // caller's writes.
        Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
        String authTokenType = data.readString();

        Bundle options = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;

        MethodUtils.invokeMethod(who, "getAuthToken",
                response, account, authTokenType, options);
        // The reply parcel is left untouched; true tells the caller the transaction was handled.
        return true;
    }
}
