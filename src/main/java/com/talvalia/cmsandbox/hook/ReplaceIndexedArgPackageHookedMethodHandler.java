package com.talvalia.cmsandbox.hook;

import android.content.Context;

import com.talvalia.helper.AccountUtils;

import java.lang.reflect.Method;

/**
 * Replaces a host package name at argument index (counted from the end when negative) by ours,
 * then calls through.
 */
public class ReplaceIndexedArgPackageHookedMethodHandler extends BaseHookedMethodHandler {
	protected int index;

	public ReplaceIndexedArgPackageHookedMethodHandler(Context hostContext, int index) {
		super(hostContext);
		this.index = index;
	}

	@Override
	public Object invoke(Object who, Method method, Object[] args) throws Throwable {
		if (args != null) {
			// Index -1 gives args.length - 1, the last argument; an index outside the array
			// changes nothing.
			replacePackage(args, index < 0 ? args.length + index : index);
		}
		return super.invoke(who, method, args);
	}

	protected void replacePackage(Object[] args, int i) {
		// Both the host's own name and a plugin's package name become the host's package name.
		if (i >= 0 && i < args.length && args[i] instanceof String && AccountUtils.isHostPackage((String) args[i])) {
			args[i] = hostContext.getPackageName();
		}
	}
}
