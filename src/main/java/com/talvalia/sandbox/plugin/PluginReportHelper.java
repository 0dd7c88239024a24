/*
 * Packs plugin install, uninstall, failure, delayed-check and activity-error events into Bundles
 * and posts them as Messages to one static Handler that setHandler supplies. Every report method
 * sends nothing while no handler is set. The install, uninstall, failure and delayed-check Bundles
 * carry the package name and a report time in whole seconds. Activity-error reports use Bundles
 * stored earlier under a Key in a synchronized map, send one only if it exists, and then drop it.
 */
package com.talvalia.sandbox.plugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talvalia.helper.AccountUtils;
import com.talvalia.helper.Logger;
import com.talvalia.sandbox.pm.PluginManager2;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PluginReportHelper {

	/**
	 * Maps failure action codes to reason names; reportFailure looks up its action here, so a code
	 * not in the table gives a null reason.
	 */
	private static Map<Integer, String> errorReasons = new HashMap<Integer, String>();
	/**
	 * Shared by all report methods and read without locking; setHandler replaces it.
	 */
	private static Handler handler;
	static {
		errorReasons.put(-110, "INTERNAL_ERROR");
		errorReasons.put(-2, "INVALID_APK");
		errorReasons.put(-100001, "NO_REQUESTED_PERMISSION");
		errorReasons.put(-1, "ALREADY_EXISTS");
		errorReasons.put(1, "INSTALL_SUCCEEDED");
	}

	private static Message obtainMessage(int what, Bundle data) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.setData(data);
		return msg;
	}

	public static void reportInstalled(String packageName) {
		if (handler != null) {
			Bundle data = new Bundle();
			data.putString("package_name", packageName);
			data.putInt("action", 1);
			// Seconds since the epoch, narrowed to int.
			data.putInt("report_time", (int) (System.currentTimeMillis() / 1000));

			Message msg = obtainMessage(101, data);
			Logger.log("PluginReportHelper", "send msg : " + msg);
			handler.sendMessage(msg);
		}
	}

	public static void reportUninstalled(String packageName) {
		if (handler != null) {
			Bundle data = new Bundle();
			data.putString("package_name", packageName);
			data.putInt("action", 2);
			data.putInt("report_time", (int) (System.currentTimeMillis() / 1000));

			Message msg = obtainMessage(102, data);
			Logger.log("PluginReportHelper", "send msg : " + msg);
			handler.sendMessage(msg);
		}
	}

	public static void reportFailure(String packageName, int action) {
		if (handler != null) {
			Bundle data = new Bundle();
			data.putString("package_name", packageName);
			data.putInt("action", action);
			// For example, action -2 stores "INVALID_APK", while action 5 stores null.
			data.putString("reason", errorReasons.get(action));
			data.putInt("report_time", (int) (System.currentTimeMillis() / 1000));

			Message msg = obtainMessage(103, data);
			Logger.log("PluginReportHelper", "send msg : " + msg);
			handler.sendMessage(msg);
		}
	}

	public static void reportDelayed(final String packageName) {
		// The check runs 100 ms later on a Timer thread, and each call creates its own Timer, which
		// is cancelled by its one task so that its thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				// Sends only if the package is still not installed and an account is logged in,
				// both checked when the task runs rather than at the call.
				if (handler != null && !PluginManager2.getInstance().isInstalled(packageName) && AccountUtils.isLoggedIn()) {
					Bundle data = new Bundle();
					data.putString("package_name", packageName);
					data.putInt("report_time", (int) (System.currentTimeMillis() / 1000));

					Message msg = obtainMessage(100, data);
					Logger.log("PluginReportHelper", "send message : " + msg.toString());
					handler.sendMessage(msg);
				}
			}
		}, 100);
	}

	public static void reportActivityError(int token) {
		if (handler != null) {
			// Built with token as code and 100 as token, so it matches only Bundles stored under
			// that same pairing.
			Key key = new Key(token, 100);
			Bundle data = getPendingBundle(key);
			if (data != null) {

				// Adds the error fields to the stored Bundle itself before sending it with what
				// 104.
				data.putString("activity_error_type", "UNKNOWN");
				data.putInt("activity_error_code", 1);

				Message msg = obtainMessage(104, data);
				handler.sendMessage(msg);
				// Removed after sending, so a second call for the same token finds nothing and
				// sends nothing.
				removePendingBundle(key);
			}
		}
	}

	public static void setHandler(Handler handler) {
		PluginReportHelper.handler = handler;
	}

	/**
	 * Guarded by the class lock through the three synchronized accessors below.
	 */
	private static Map<Key, Bundle> pendingBundles = new HashMap<Key, Bundle>();

	public static synchronized Bundle getPendingBundle(Key key) {
		return pendingBundles.get(key);
	}

	public static synchronized void putPendingBundle(Key key, Bundle data) {
		pendingBundles.put(key, data);
	}

	public static synchronized void removePendingBundle(Key key) {
		pendingBundles.remove(key);
	}

	// Map key made of two ints, compared by value
	public static class Key {
		public int code;
		public int token;

		public Key(int code, int token) {
			this.code = code;
			this.token = token;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			Key key = (Key) o;
			if (code != key.code)
				return false;
			if (token != key.token)
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			// For example, code 3 and token 5 give 98; keys that are equal always get the same
			// hash.
			return code * 31 + token;
		}
	}

}
