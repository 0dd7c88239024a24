/*
 * Fills the inherited hookedMethods table for the user service and registers this hook with
 * HookManager under Context.USER_SERVICE along with IUserManagerCompat. Three
 * application-restriction methods get ReplaceFirstArgPackage handlers built with the context. Six
 * profile, user-info and guest-restriction methods get DefaultReturnHookedMethodHandler, the only
 * handler class in this file built without a context.
 */
package com.talvalia.cmsandbox.hook.IUserManager;

import android.content.Context;

import com.talvalia.cmsandbox.helper.compat.IUserManagerCompat;
import com.talvalia.cmsandbox.hook.DefaultReturnHookedMethodHandler;
import com.talvalia.cmsandbox.hook.HookManager;
import com.talvalia.cmsandbox.hook.ReplaceFirstArgPackageHookedMethodHandler;
import com.talvalia.cmsandbox.hook.StaticHook;

public class IUserManagerHook extends StaticHook {
    public IUserManagerHook(Context context) {
        super(context);
    }

    @Override
    protected void initHookedMethods() {
        hookedMethods.put("setApplicationRestrictions", new ReplaceFirstArgPackageHookedMethodHandler(context));
        hookedMethods.put("getApplicationRestrictions", new ReplaceFirstArgPackageHookedMethodHandler(context));
        hookedMethods.put("getApplicationRestrictionsForUser", new ReplaceFirstArgPackageHookedMethodHandler(context));
        // Each of the six DefaultReturn entries from here on gets its own new handler instance, so
        // no handler object is shared between method names.
        hookedMethods.put("getProfileParent", new DefaultReturnHookedMethodHandler());
        hookedMethods.put("getUserIcon", new DefaultReturnHookedMethodHandler());
        hookedMethods.put("getUserInfo", new DefaultReturnHookedMethodHandler());
        hookedMethods.put("getDefaultGuestRestrictions", new DefaultReturnHookedMethodHandler());
        hookedMethods.put("setDefaultGuestRestrictions", new DefaultReturnHookedMethodHandler());
        hookedMethods.put("removeRestrictions", new DefaultReturnHookedMethodHandler());
    }
    @Override
    protected void installHook() throws Throwable {
        HookManager.getInstance().register(Context.USER_SERVICE, this, IUserManagerCompat.class);
    }
}
