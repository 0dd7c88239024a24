package com.talvalia.cmsandbox.hook;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handles one hooked method: by default it calls the real target and hands the result to
 * afterInvoke.
 */
public class BaseHookedMethodHandler {
	protected Context hostContext;

	public BaseHookedMethodHandler(Context hostContext) {
		this.hostContext = hostContext;
	}

	/**
	 * who is the real, unhooked target.
	 */
	public Object invoke(Object who, Method method, Object[] args) throws Throwable {
		Object result;
		try {
			result = method.invoke(who, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
		return afterInvoke(who, method, args, result);
	}

	public Object afterInvoke(Object who, Method method, Object[] args, Object result) throws Throwable {
		return result;
	}

	/**
	 * args[index] when it is there and of the given type, else null.
	 */
	protected Object getArg(Object[] args, int index, Class<?> type) {
		return args != null && index >= 0 && index < args.length && type.isInstance(args[index]) ? args[index] : null;
	}
}
