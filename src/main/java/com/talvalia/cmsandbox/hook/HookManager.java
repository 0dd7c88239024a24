package com.talvalia.cmsandbox.hook;

import android.content.Context;
import android.os.IBinder;
import android.os.ServiceManager;

import com.talvalia.cmsandbox.hook.IAccountManager.IAccountManagerHook;
import com.talvalia.cmsandbox.hook.IPowerManager.IPowerManagerHook;
import com.talvalia.cmsandbox.hook.IRestrictionsManager.IRestrictionsManagerHook;
import com.talvalia.cmsandbox.hook.ITelephony.ITelephonyHook;
import com.talvalia.cmsandbox.hook.ITelephonyRegistry.ITelephonyRegistryHook;
import com.talvalia.cmsandbox.hook.IUserManager.IUserManagerHook;
import com.talvalia.cmsandbox.hook.IVibratorService.IVibratorServiceHook;
import com.talvalia.cmsandbox.hook.ServiceManager.ServiceManagerHook;
import com.talvalia.cmsandbox.hook.TelephonyISub.TelephonyISubHook;
import com.talvalia.cmsandbox.hook.binder.BinderInterfaceHook;
import com.talvalia.helper.Logger;
import com.talvalia.sandbox.reflect.FieldUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the hooked system services by name: the proxy binder ServiceManager hands out and the
 * proxy interface that binder answers to queryLocalInterface.
 */
public class HookManager {
	private static final String TAG = "HookManager";
	private static HookManager instance;
	private final Map<String, Object> services = new HashMap<String, Object>();
	private final Map<String, Object> serviceInterfaces = new HashMap<String, Object>();

	public static synchronized HookManager getInstance() {
		if (instance == null) {
			instance = new HookManager();
		}
		return instance;
	}

	/**
	 * Installs every system-service hook; one that fails (a service this Android lacks) is
	 * logged and skipped.
	 */
	public void installHooks(Context context) {
		StaticHook[] hooks = {new IAccountManagerHook(context), new IPowerManagerHook(context),
				new IRestrictionsManagerHook(context), new ITelephonyHook(context), new ITelephonyRegistryHook(context),
				new IUserManagerHook(context), new IVibratorServiceHook(context), new TelephonyISubHook(context),
				new ServiceManagerHook(context)};
		for (StaticHook hook : hooks) {
			try {
				hook.install();
			} catch (Throwable t) {
				Logger.log(TAG, hook.getClass().getSimpleName() + " not installed: " + t);
			}
		}
	}

	/**
	 * compatClass gives asInterface(IBinder) for the service's interface.
	 */
	public void register(String serviceName, StaticHook hook, Class<?> compatClass) throws Throwable {
		IBinder binder = ServiceManager.getService(serviceName);
		Object service;
		try {
			service = compatClass.getMethod("asInterface", IBinder.class).invoke(null, binder);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
		BinderInterfaceHook binderHook = new BinderInterfaceHook(hook.context, serviceName);
		binderHook.install();
		Object hookedBinder = binderHook.wrapBinder(binder);
		synchronized (this) {
			serviceInterfaces.put(serviceName, hook.wrapBinder(service));
			services.put(serviceName, hookedBinder);
		}
		// ServiceManager answers from its cache before it asks the service manager
		Map<String, Object> cache = (Map<String, Object>) FieldUtils.getFieldValue(ServiceManager.class, "sCache");
		cache.put(serviceName, hookedBinder);
	}

	public synchronized Object getService(String serviceName) {
		return services.get(serviceName);
	}

	public synchronized Object getServiceInterface(String serviceName) {
		return serviceInterfaces.get(serviceName);
	}
}
