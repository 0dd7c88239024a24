/*
 * Keeps the process's ServiceManager static sServiceManager object in the inherited serviceManager
 * field. It then writes the object returned by wrapServiceManager back into that static field, so
 * later lookups through that class reach the wrapper. getService and checkService are both mapped
 * to ServiceManagerHookedMethodHandler.
 */
package com.talvalia.cmsandbox.hook.ServiceManager;

import android.content.Context;

import com.talvalia.cmsandbox.hook.StaticHook;
import com.talvalia.helper.compat.ServiceManagerCompat;
import com.talvalia.sandbox.reflect.FieldUtils;
import com.talvalia.sandbox.reflect.MethodUtils;

public class ServiceManagerHook extends StaticHook {
	public ServiceManagerHook(Context context) {
		super(context);
	}

	@Override
	protected void initHookedMethods() {
		hookedMethods.put("getService",new ServiceManagerHookedMethodHandler(context));
		hookedMethods.put("checkService",new ServiceManagerHookedMethodHandler(context));
	}

	@Override
	protected void installHook() throws Throwable{
		Object sm = FieldUtils.getFieldValue(ServiceManagerCompat.getServiceManagerClass(), "sServiceManager");
		// The static field is filled lazily by getIServiceManager, so it is forced once and then
		// reread. If the field is still null after that, null is stored and passed to
		// wrapServiceManager.
		if(sm == null){
			//执行ServiceManager.getIServiceManager() 初始化
			MethodUtils.invokeMethod(ServiceManagerCompat.getServiceManagerClass(), "getIServiceManager", new Object[0]);
			sm = FieldUtils.getFieldValue(ServiceManagerCompat.getServiceManagerClass(), "sServiceManager");
		}
		this.serviceManager = sm;
		Object proxy = wrapServiceManager(serviceManager);
		FieldUtils.setFieldValue(ServiceManagerCompat.getServiceManagerClass(), "sServiceManager",proxy);
	}
}
