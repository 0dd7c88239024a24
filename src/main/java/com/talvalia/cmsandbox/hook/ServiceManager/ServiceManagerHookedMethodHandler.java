/*
 * Post-processes the results of getService and checkService. When the first argument is a String
 * naming a service that HookManager returns a non-null object for, that object replaces the real
 * result. In every other case the call is logged and the base class's afterInvoke decides what is
 * returned.
 */
package com.talvalia.cmsandbox.hook.ServiceManager;

import android.content.Context;

import com.talvalia.cmsandbox.hook.BaseHookedMethodHandler;
import com.talvalia.cmsandbox.hook.HookManager;
import com.talvalia.helper.Logger;

import java.lang.reflect.Method;
import java.util.Arrays;

public class ServiceManagerHookedMethodHandler extends BaseHookedMethodHandler {
	public ServiceManagerHookedMethodHandler(Context context) {
		super(context);
	}

	@Override
	public Object afterInvoke(Object who, Method method, Object[] args, Object result) throws Throwable {
		if(args!=null&&args.length>0&&args[0] instanceof String){
			String name = (String)args[0];

			Object service = HookManager.getInstance().getService(name);
			if(service != null){
				return service;
			}
		}
		Logger.d("ServiceManagerBinderHook", "%s(%s)=%s", method.getName(), Arrays.toString(args), result);
		return super.afterInvoke(who, method, args, result);
	}
}
