/*
 * Maps getApplicationRestrictions in the inherited hookedMethods table to a ReplaceFirstArgPackage
 * handler built with the context, and registers this hook with HookManager under
 * Context.RESTRICTIONS_SERVICE along with IRestrictionsManagerCompat.
 */
package com.talvalia.cmsandbox.hook.IRestrictionsManager;

import android.content.Context;

import com.talvalia.cmsandbox.helper.compat.IRestrictionsManagerCompat;
import com.talvalia.cmsandbox.hook.HookManager;
import com.talvalia.cmsandbox.hook.ReplaceFirstArgPackageHookedMethodHandler;
import com.talvalia.cmsandbox.hook.StaticHook;

public class IRestrictionsManagerHook  extends StaticHook{

	public IRestrictionsManagerHook(Context context) {
		super(context);
	}

	@Override
	protected void installHook() throws Throwable {
		HookManager.getInstance().register(Context.RESTRICTIONS_SERVICE,this,IRestrictionsManagerCompat.class);
	}
	@Override
	protected void initHookedMethods() {
		hookedMethods.put("getApplicationRestrictions",new ReplaceFirstArgPackageHookedMethodHandler(context));
	}
}
