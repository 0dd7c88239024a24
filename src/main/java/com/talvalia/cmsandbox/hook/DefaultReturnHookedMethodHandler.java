package com.talvalia.cmsandbox.hook;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * Answers with the default value of the return type (null, 0, false) without calling the real
 * method.
 */
public class DefaultReturnHookedMethodHandler extends BaseHookedMethodHandler {
	public DefaultReturnHookedMethodHandler() {
		super(null);
	}

	@Override
	public Object invoke(Object who, Method method, Object[] args) throws Throwable {
		Class<?> type = method.getReturnType();
		return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
	}
}
