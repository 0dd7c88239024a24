/*
 * Handler that swaps a host or plugin package name in the first argument for the host's own.
 */
package com.talvalia.cmsandbox.hook;

import android.content.Context;

public class ReplaceFirstArgPackageHookedMethodHandler extends ReplaceIndexedArgPackageHookedMethodHandler {
	public ReplaceFirstArgPackageHookedMethodHandler(Context hostContext) {
		super(hostContext, 0);
	}
}
