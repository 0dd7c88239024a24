/*
 * Rewrites the result of a binder's queryLocalInterface call so that a null local interface
 * becomes the service interface that HookManager holds for the given service name.
 */
package com.talvalia.cmsandbox.hook.binder;

import android.content.Context;

import com.talvalia.cmsandbox.hook.BaseHookedMethodHandler;
import com.talvalia.cmsandbox.hook.HookManager;

import java.lang.reflect.Method;

public class QueryLocalInterfaceHandler extends BaseHookedMethodHandler {
	private String serviceName;

	public QueryLocalInterfaceHandler(Context context, String serviceName) {
		super(context);
		this.serviceName = serviceName;
	}

	@Override
	public Object afterInvoke(Object receiver, Method method,
			Object[] args, Object result) throws Throwable {
		Object service = HookManager.getInstance().getServiceInterface(serviceName);
		// A non-null result from the real call is kept. The stored interface replaces it only when
		// the call found none and one is stored; otherwise the base handler decides.
		if (result == null && service != null) {
			return service;
		}
		return super.afterInvoke(receiver, method, args, result);
	}
}
