/*
 * Generic rewriting; the account type string at index 0 is replaced with the sandbox type before
 * forwarding.
 */
package com.talvalia.cmsandbox.hook.IAccountManager;

import android.content.Context;

public class invalidateAuthToken extends ReplaceAccountHookedMethodHandler {


    public invalidateAuthToken(Context hostContext) {
        super(hostContext);
        this.accountIndex = 0;
    }
}
