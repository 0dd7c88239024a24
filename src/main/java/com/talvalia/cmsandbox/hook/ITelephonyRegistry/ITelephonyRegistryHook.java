/*
 * Fills the inherited hookedMethods table for the telephony registry and registers this hook with
 * HookManager under "telephony.registry" along with ITelephonyRegistryCompat. Three listener
 * methods get ReplaceFirstArgPackage handlers, and listenForSubscriber gets a
 * ReplaceIndexedArgPackage handler.
 */
package com.talvalia.cmsandbox.hook.ITelephonyRegistry;

import android.content.Context;

import com.talvalia.cmsandbox.helper.compat.ITelephonyRegistryCompat;
import com.talvalia.cmsandbox.hook.HookManager;
import com.talvalia.cmsandbox.hook.ReplaceFirstArgPackageHookedMethodHandler;
import com.talvalia.cmsandbox.hook.ReplaceIndexedArgPackageHookedMethodHandler;
import com.talvalia.cmsandbox.hook.StaticHook;

public class ITelephonyRegistryHook extends StaticHook {
    public ITelephonyRegistryHook(Context context) {
        super(context);
    }

    @Override
    protected void initHookedMethods() {
        hookedMethods.put("addOnSubscriptionsChangedListener", new ReplaceFirstArgPackageHookedMethodHandler(context));
        hookedMethods.put("removeOnSubscriptionsChangedListener", new ReplaceFirstArgPackageHookedMethodHandler(context));
        hookedMethods.put("listen", new ReplaceFirstArgPackageHookedMethodHandler(context));
        // The index is fixed per entry: 1 here against 3 in the power hook, so it has to be kept
        // in step with the parameter list of listenForSubscriber.
        hookedMethods.put("listenForSubscriber", new ReplaceIndexedArgPackageHookedMethodHandler(context,1));
    }
    @Override
    protected void installHook() throws Throwable {
        HookManager.getInstance().register("telephony.registry", this, ITelephonyRegistryCompat.class);
    }
}
