/*
 * Generic rewriting, with the type string at index 1 set to the sandbox type after the argument
 * loop.
 */
package com.talvalia.cmsandbox.hook.IAccountManager;

import android.content.Context;

public class getAuthTokenLabel extends ReplaceAccountHookedMethodHandler {
    public getAuthTokenLabel(Context hostContext) {
        super(hostContext);
        this.accountIndex = 1;
    }
}
