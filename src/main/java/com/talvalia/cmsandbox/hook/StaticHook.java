package com.talvalia.cmsandbox.hook;

import android.content.Context;

/**
 * Hooks a system service: installHook puts the proxy of the service in place, mostly through
 * HookManager.register.
 */
public abstract class StaticHook extends DynamicHook {
	protected Object serviceManager;

	public StaticHook(Context context) {
		super(context);
	}

	@Override
	public void install() throws Throwable {
		// The base setup runs before the proxy is put in place.
		super.install();
		installHook();
	}

	protected abstract void installHook() throws Throwable;

	protected Object wrapServiceManager(Object realServiceManager) {
		// The service manager proxy is built the same way as any other binder proxy.
		return wrapBinder(realServiceManager);
	}
}
