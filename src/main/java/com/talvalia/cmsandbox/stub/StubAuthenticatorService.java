/*
 * Bound service that returns a StubAuthenticator binder wrapped by an IAccountAuthenticatorHook.
 * It falls back to the unwrapped binder when the hook gives null or throws.
 */
package com.talvalia.cmsandbox.stub;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talvalia.cmsandbox.hook.IAccountAuthenticator.IAccountAuthenticatorHook;
import com.talvalia.helper.Logger;

@SuppressLint("NewApi")
public class StubAuthenticatorService extends Service {
	private String logTag = StubAuthenticatorService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		Logger.log(logTag, "on binder: " + intent);
		// Each bind creates a new StubAuthenticator and a new hook. The hook gets the application
		// context, not this service.
		IBinder authenticator = new StubAuthenticator(this).getIBinder();
		// 替换IAccountAuthenticator
		IAccountAuthenticatorHook iAccountAuthenticatorHook = new IAccountAuthenticatorHook(
				getApplication());
		try {
			// init must run before hookBinder, and both must run before the proxy is
			// taken from getHookedBinder.
			iAccountAuthenticatorHook.init();
			iAccountAuthenticatorHook.hookBinder(authenticator);
			IBinder res = iAccountAuthenticatorHook.getHookedBinder();
			return res == null ? authenticator : res;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return authenticator;
	}
}
