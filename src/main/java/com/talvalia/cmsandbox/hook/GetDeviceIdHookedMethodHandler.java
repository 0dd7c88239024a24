package com.talvalia.cmsandbox.hook;

import android.content.Context;

/**
 * getDeviceId(String callingPackage): the calling package is replaced by ours.
 */
public class GetDeviceIdHookedMethodHandler extends ReplaceFirstArgPackageHookedMethodHandler {
	public GetDeviceIdHookedMethodHandler(Context hostContext) {
		super(hostContext);
	}
}
