/*
 * Swaps a host or plugin package name in any argument for the host's own, then calls through.
 */
package com.talvalia.cmsandbox.hook;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Replaces a host package name wherever it sits among the arguments.
 */
public class ReplaceCallingPackageHookedMethodHandler extends ReplaceIndexedArgPackageHookedMethodHandler {
	public ReplaceCallingPackageHookedMethodHandler(Context hostContext) {
		super(hostContext, 0);
	}

	@Override
	public Object invoke(Object who, Method method, Object[] args) throws Throwable {
		// Starts at 1: super.invoke, built with index 0, covers the first argument.
		for (int i = 1; args != null && i < args.length; i++) {
			replacePackage(args, i);
		}
		return super.invoke(who, method, args);
	}
}
