package com.talvalia.cmsandbox.hook;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps a live object in a proxy of its interfaces: a method with a handler in hookedMethods
 * goes to that handler, any other straight to the object.
 */
public abstract class DynamicHook {
	protected Context context;
	protected Map<String, BaseHookedMethodHandler> hookedMethods = new HashMap<String, BaseHookedMethodHandler>();

	public DynamicHook(Context context) {
		this.context = context;
	}

	protected void initHookedMethods() {
	}

	public void install() throws Throwable {
		initHookedMethods();
	}

	public Object wrapBinder(final Object base) {
		if (base == null) {
			return null;
		}
		List<Class<?>> interfaces = new ArrayList<Class<?>>();
		for (Class<?> c = base.getClass(); c != null; c = c.getSuperclass()) {
			for (Class<?> i : c.getInterfaces()) {
				if (!interfaces.contains(i)) {
					interfaces.add(i);
				}
			}
		}
		final BaseHookedMethodHandler passThrough = new BaseHookedMethodHandler(context);
		return Proxy.newProxyInstance(getClass().getClassLoader(), interfaces.toArray(new Class<?>[interfaces.size()]),
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						BaseHookedMethodHandler handler = hookedMethods.get(method.getName());
						return (handler != null ? handler : passThrough).invoke(base, method, args);
					}
				});
	}
}
