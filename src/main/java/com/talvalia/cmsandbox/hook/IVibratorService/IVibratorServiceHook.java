/*
 * Maps vibrate and vibratePattern in the inherited hookedMethods table to ReplaceCallingPackage
 * handlers and registers this hook with HookManager under Context.VIBRATOR_SERVICE along with
 * IVibratorServiceCompat. Unlike the indexed handlers in the other hooks, no argument position is
 * passed to these handlers.
 */
package com.talvalia.cmsandbox.hook.IVibratorService;

import android.content.Context;

import com.talvalia.cmsandbox.helper.compat.IVibratorServiceCompat;
import com.talvalia.cmsandbox.hook.HookManager;
import com.talvalia.cmsandbox.hook.ReplaceCallingPackageHookedMethodHandler;
import com.talvalia.cmsandbox.hook.StaticHook;

public class IVibratorServiceHook extends StaticHook {
	public IVibratorServiceHook(Context context) {
		super(context);
	}
	@Override
	protected void initHookedMethods() {
		hookedMethods.put("vibrate", new ReplaceCallingPackageHookedMethodHandler(context));
		hookedMethods.put("vibratePattern", new ReplaceCallingPackageHookedMethodHandler(context));
	}

	@Override
	protected void installHook() throws Throwable {
		HookManager.getInstance().register(Context.VIBRATOR_SERVICE, this,IVibratorServiceCompat.class);
	}
}
