/*
 * Hooks a binder object for one named service. queryLocalInterface goes to a handler that can
 * substitute the interface stored for that name, and dump goes to a
 * DefaultReturnHookedMethodHandler.
 */
package com.talvalia.cmsandbox.hook.binder;

import android.content.Context;

import com.talvalia.cmsandbox.hook.DefaultReturnHookedMethodHandler;
import com.talvalia.cmsandbox.hook.DynamicHook;

public class BinderInterfaceHook extends DynamicHook {
	protected String serviceName;

	public BinderInterfaceHook(Context context, String serviceName) {
		super(context);
		this.serviceName = serviceName;
	}

	@Override
	protected void initHookedMethods() {
		hookedMethods.put("queryLocalInterface", new QueryLocalInterfaceHandler(
				context, serviceName));
		hookedMethods.put("dump", new DefaultReturnHookedMethodHandler());
	}
}
