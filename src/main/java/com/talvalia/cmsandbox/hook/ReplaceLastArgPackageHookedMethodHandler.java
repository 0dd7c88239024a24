/*
 * Handler for the last argument: index -1 is counted from the end, so with three arguments it
 * checks args[2].
 */
package com.talvalia.cmsandbox.hook;

import android.content.Context;

public class ReplaceLastArgPackageHookedMethodHandler extends ReplaceIndexedArgPackageHookedMethodHandler {
	public ReplaceLastArgPackageHookedMethodHandler(Context hostContext) {
		super(hostContext, -1);
	}
}
