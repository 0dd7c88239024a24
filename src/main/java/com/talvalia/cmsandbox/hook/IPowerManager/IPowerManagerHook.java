/*
 * Maps two wake-lock method names in the inherited hookedMethods table to ReplaceIndexedArgPackage
 * handlers, each built with argument index 3, and registers this hook with HookManager under the
 * service name "power" along with IPowerManagerCompat.
 */
package com.talvalia.cmsandbox.hook.IPowerManager;

import android.content.Context;

import com.talvalia.cmsandbox.helper.compat.IPowerManagerCompat;
import com.talvalia.cmsandbox.hook.HookManager;
import com.talvalia.cmsandbox.hook.ReplaceIndexedArgPackageHookedMethodHandler;
import com.talvalia.cmsandbox.hook.StaticHook;

public class IPowerManagerHook extends StaticHook {
	public IPowerManagerHook(Context context) {
		super(context);
	}
	@Override
	protected void initHookedMethods() {
		hookedMethods.put("acquireWakeLock", new ReplaceIndexedArgPackageHookedMethodHandler(context,3));
		hookedMethods.put("acquireWakeLockWithUid", new ReplaceIndexedArgPackageHookedMethodHandler(context,3));
	}

	@Override
	protected void installHook() throws Throwable {
		HookManager.getInstance().register("power", this, IPowerManagerCompat.class);
	}
}
