/*
 * Serves the addAccount Binder transaction on the authenticator side. It unpacks the request
 * parcel by hand and wraps the caller's response in an IAccountAuthenticatorResponseHook, so that
 * onResult passes through the sandbox. It then calls addAccount on the target object by
 * reflection. Reading the binder and wrapping it are guarded separately, so a failure in either
 * still lets the call go through.
 */
package com.talvalia.cmsandbox.hook.IAccountAuthenticator;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.talvalia.cmsandbox.helper.compat.IAccountAuthenticatorResponseCompat;
import com.talvalia.cmsandbox.hook.BaseTransactionMethodHandler;
import com.talvalia.cmsandbox.hook.IAccountAuthenticatorResponse.IAccountAuthenticatorResponseHook;
import com.talvalia.sandbox.reflect.MethodUtils;

public class addAccount extends BaseTransactionMethodHandler {

    public addAccount(Context hostContext) {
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

        // A new response hook is made for each transaction. If asInterface failed, response is
        // null here, and a null from wrapBinder keeps the unwrapped value.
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


        // These reads follow the interface's write order. For options, an int flag of 0 means no
        // Bundle was written, so options is null; reading out of order would shift every later
        // field.
        String accountType = data.readString();
        String authTokenType = data.readString();
        String[] requiredFeatures = data.createStringArray();
        Bundle options = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        MethodUtils.invokeMethod(who, "addAccount",
                response, accountType, authTokenType, requiredFeatures, options);
        // Returning true marks the transaction handled; nothing is written to reply here.
        return true;
    }
}
