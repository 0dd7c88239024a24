/*
 * Keeps a process-wide cache of authenticator interfaces, keyed by account type, taken from
 * services that are started inside this process. getAuthenticator walks a fixed list of candidate
 * components for the type and stops at the first one PluginManager2 resolves. It creates that
 * Service by calling ActivityThread's handleCreateService through reflection, delivers a start
 * command and a bind to it, and wraps the returned binder with
 * IAccountAuthenticatorCompat.asInterface. The Service, the token used to create it and the
 * interface are kept in maps, so later calls reuse them. The maps are plain HashMaps with no
 * locking; only creation of the instance is synchronized.
 */
package com.talvalia.cmsandbox.stub;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.talvalia.cmsandbox.helper.compat.IAccountAuthenticatorCompat;
import com.talvalia.helper.Logger;
import com.talvalia.helper.compat.ActivityThreadCompat;
import com.talvalia.helper.compat.CompatibilityInfoCompat;
import com.talvalia.helper.compat.ServiceCallbackCompat;
import com.talvalia.sandbox.plugin.ServiceInstaller;
import com.talvalia.sandbox.pm.PluginManager2;
import com.talvalia.sandbox.reflect.FieldUtils;
import com.talvalia.sandbox.reflect.MethodUtils;
import com.talvalia.sandbox.stub.ServiceToken;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class AuthenticatorManager {
	private static AuthenticatorManager instance;
	/**
	 * Each Service created here, keyed by the ServiceToken that was handed to handleCreateService.
	 * Entries are only ever added.
	 */
	private Map<Object, Service> tokenServices = new HashMap<Object, Service>();
	/**
	 * At most one created Service per account type. Once a type has one, createService is skipped
	 * for that type.
	 */
	private Map<String, Service> serviceByType = new HashMap<String, Service>();
	/**
	 * Cache of authenticator interfaces. A type gets an entry only after a bind returns a non-null
	 * binder.
	 */
	private Map<String, Object> authenticatorByType = new HashMap<String, Object>();
	/**
	 * Candidate authenticator components for each account type, tried in list order. A type that
	 * is missing from this map never gets an authenticator.
	 */
	private Map<String, List<ComponentName>> componentsByType = new HashMap<String, List<ComponentName>>();

	private AuthenticatorManager() {
		componentsByType
				.put("com.twitter.android.auth.login",
						new ArrayList<ComponentName>());
		componentsByType.get("com.twitter.android.auth.login").add(
				new ComponentName("com.twitter.android",
						"com.twitter.android.platform.TwitterAuthenticationService"));
		componentsByType.put("com.facebook.auth.login",
				new ArrayList<ComponentName>());
		componentsByType.get("com.facebook.auth.login").add(
				new ComponentName("com.facebook.katana",
						"com.facebook.katana.platform.FacebookAuthenticationService"));
		componentsByType.put("com.google",
				new ArrayList<ComponentName>());
		// The SDK level picks the candidates for the third type: above KITKAT, two components from
		// one package; otherwise, one component from a different package.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			componentsByType.get("com.google").add(
					new ComponentName(
							"com.google.android.gms",
							"com.google.android.gms.auth.account.authenticator.GoogleAccountAuthenticatorService"));
			componentsByType.get("com.google").add(
					new ComponentName(
							"com.google.android.gms",
							"com.google.android.gms.auth.GoogleAccountAuthenticatorService"));
		} else {
			componentsByType.get("com.google")
					.add(new ComponentName(
							"com.google.android.gsf.login",
							"com.google.android.gsf.loginservice.GoogleLoginService"));
		}
	}

	/**
	 * Creates the single instance lazily under the class lock. The field is read again after the
	 * block, outside the lock.
	 */
	public static AuthenticatorManager getInstance() {
		synchronized (AuthenticatorManager.class) {
			if (instance == null)
				instance = new AuthenticatorManager();
		}
		return instance;
	}

	/**
	 * Gets the package's ClassLoader through ActivityThread.getPackageInfoNoCheck, which takes a
	 * default CompatibilityInfo from HONEYCOMB onward. Returns null when there is no current
	 * ActivityThread.
	 */
	private ClassLoader getPackageClassLoader(ApplicationInfo applicationInfo)
			throws Exception {
		ClassLoader loader = null;
		Object activityThread = ActivityThreadCompat.currentActivityThread();
		if (activityThread != null) {
			Object loadedApk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? MethodUtils
					.invoke(activityThread, "getPackageInfoNoCheck",
							applicationInfo, CompatibilityInfoCompat.defaultCompatibility())
					: MethodUtils.invoke(activityThread, "getPackageInfoNoCheck",
							applicationInfo);
			loader = (ClassLoader) MethodUtils.invoke(loadedApk, "getClassLoader");
		}
		return loader;
	}

	/**
	 * Builds the CreateServiceData record that ActivityThread.handleCreateService expects and has
	 * ActivityThread create the Service from it, keyed by a new ServiceToken.
	 */
	private void createService(Context context, String accountType,
			ServiceInfo serviceInfo) throws Exception {
		ServiceInstaller.installService(context, serviceInfo);
		Object activityThread = ActivityThreadCompat.currentActivityThread();
		ServiceToken token = new ServiceToken();
		Class<?> createServiceDataClass = Class
				.forName(ActivityThreadCompat.activityThreadClass()
						.getName() + "$CreateServiceData");
		Constructor<?> ctor = createServiceDataClass.getDeclaredConstructor();
		// The constructor is not public, so it has to be made accessible before newInstance can be
		// called.
		if (!ctor.isAccessible())
			ctor.setAccessible(true);
		Object data = ctor.newInstance();
		FieldUtils.writeField(data, "token", token);
		FieldUtils.writeField(data, "info", serviceInfo);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			FieldUtils
					.writeField(data, "compatInfo", CompatibilityInfoCompat.defaultCompatibility());
		// activityThread.handleCreateService(data)
		Method m = activityThread.getClass().getDeclaredMethod(
				"handleCreateService", createServiceDataClass);
		if (!m.isAccessible())
			m.setAccessible(true);
		m.invoke(activityThread, data);
		// handleCreateService stores the new Service in ActivityThread.mServices under the token.
		// The Service is read back from that map and then removed from it, so from then on it is
		// reached through this manager's maps.
		Object mServices = FieldUtils.readField(activityThread, "mServices");
		Service service = (Service) MethodUtils.invoke(mServices, "get", token);
		MethodUtils.invoke(mServices, "remove", token);
		tokenServices.put(token, service);
		serviceByType.put(accountType, service);
	}

	/**
	 * Delivers onStartCommand to the Service stored for accountType, but only when the intent
	 * resolves to a ServiceInfo. The plugin package's class loader is first set as the extras
	 * class loader, so extras that use that package's classes can be unparcelled.
	 */
	private void dispatchStartCommand(String accountType, Intent intent,
			int flags, int startId) throws Exception {
		ServiceInfo serviceInfo = PluginManager2.getInstance().resolveServiceInfo(intent, 0);
		if (serviceInfo != null) {
			Service service = serviceByType.get(accountType);
			if (service != null) {
				intent.setExtrasClassLoader(getPackageClassLoader(serviceInfo.applicationInfo));
				service.onStartCommand(intent, flags, startId);
				ServiceCallbackCompat.afterServiceCommand();
			}
		}
	}

	/**
	 * Uses the same guards as dispatchStartCommand. Returns the Service's onBind binder, or null
	 * when the intent does not resolve or no Service exists for the type.
	 */
	private IBinder dispatchBind(String accountType, Intent intent)
			throws Exception {
		ServiceInfo serviceInfo = PluginManager2.getInstance().resolveServiceInfo(intent, 0);
		if (serviceInfo != null) {
			Service service = serviceByType.get(accountType);
			if (service != null) {
				intent.setExtrasClassLoader(getPackageClassLoader(serviceInfo.applicationInfo));
				return service.onBind(intent);
			}
		}
		return null;
	}

	/**
	 * Returns the cached interface for accountType, or else builds one from the first candidate
	 * component that resolves. Returns null for a null type, for a type with no candidate list,
	 * when no candidate resolves, or when the chosen bind returns null. Example: with two
	 * candidates where the first does not resolve, the second is tried; if the second resolves,
	 * the loop ends there even if its bind returns null. Exceptions from service creation or
	 * dispatch propagate to the caller.
	 */
	public Object getAuthenticator(Context context, String accountType)
			throws Exception {
		Logger.log("xxx", "get authenticator: " + accountType
				+ " mTypes: " + authenticatorByType);
		if (accountType != null) {
			Object authenticator = authenticatorByType.get(accountType);
			if (authenticator == null) {
				List<ComponentName> authenticatorComponents = componentsByType.get(accountType);
				if (authenticatorComponents != null) {
					Iterator<ComponentName> it = authenticatorComponents.iterator();
					ComponentName cn = null;
					while (it.hasNext()) {
						cn = it.next();
						Logger.log("xxx", "cn: " + cn);

						Intent intent = new Intent();
						intent.setAction("android.accounts.AccountAuthenticator");
						intent.setComponent(cn);
						if (intent != null) {
							ServiceInfo serviceInfo = PluginManager2.getInstance()
									.resolveServiceInfo(intent, 0);
							Logger.log("xxx", "target info: " + serviceInfo);
							if (serviceInfo != null) {
								// An existing Service for the type is reused, so createService
								// runs only once for a type while that type stays in
								// serviceByType.
								Service service = serviceByType.get(accountType);
								if (service == null) {
									createService(context, accountType,
											serviceInfo);
								}

								// Each time an interface is built, the start command is delivered
								// before the bind.
								dispatchStartCommand(accountType, intent, 0, 0);
								IBinder binder = dispatchBind(accountType,
										intent);
								if (binder != null) {
									authenticator = IAccountAuthenticatorCompat
											.asInterface(binder);
									authenticatorByType.put(accountType,
											authenticator);
								}
								// The loop stops at the first component that resolves, whether or
								// not its bind produced a binder.
								break;
							}
						}
					}
					// Reads the cache again. It holds the new interface only if the bind above
					// succeeded.
					authenticator = authenticatorByType.get(accountType);
				}
			}
			return authenticator;
		}
		return null;
	}
}
