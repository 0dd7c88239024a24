/*
 * Intercepts the binder service registered with HookManager under "isub", using
 * TelephonyISubCompat for registration, and sends getActiveSubscriptionInfoList calls to a
 * DefaultReturnHookedMethodHandler.
 */
package com.talvalia.cmsandbox.hook.TelephonyISub;

import android.content.Context;

import com.talvalia.cmsandbox.helper.compat.TelephonyISubCompat;
import com.talvalia.cmsandbox.hook.DefaultReturnHookedMethodHandler;
import com.talvalia.cmsandbox.hook.HookManager;
import com.talvalia.cmsandbox.hook.StaticHook;

public class TelephonyISubHook extends StaticHook {
	public TelephonyISubHook(Context context) {
		super(context);
	}

	@Override
	protected void initHookedMethods() {
		// Only this method name gets an entry in the handler table.
		hookedMethods.put("getActiveSubscriptionInfoList",
				new DefaultReturnHookedMethodHandler());
	}

	@Override
	protected void installHook() throws Throwable {
		HookManager.getInstance().register("isub", this, TelephonyISubCompat.class);
	}
}
