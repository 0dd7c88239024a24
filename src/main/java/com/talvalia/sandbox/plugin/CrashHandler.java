/*
 * Routes uncaught exceptions through process-wide handlers that log the crash and end the process.
 * installHandler replaces the default handler with ExitHandler, which delegates to the earlier
 * default handler outside plugin processes and otherwise exits. redirectThreadGroups uses
 * reflection to move the root thread group's children under a CrashGroup. That group's handler
 * tags the exception message with process and package names, logs the trace, forwards to the
 * default handler captured at redirect time and exits. Calling installHandler first makes that
 * captured handler the ExitHandler.
 */
package com.talvalia.sandbox.plugin;

import android.os.Process;

import com.talvalia.helper.Logger;
import com.talvalia.sandbox.reflect.FieldUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class CrashHandler {
	/**
	 * Default handler in place before installHandler ran; ExitHandler forwards to it.
	 */
	private static Thread.UncaughtExceptionHandler previousHandler;
 	private static Thread.UncaughtExceptionHandler previousGroupHandler;

	public static void installHandler() {
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new ExitHandler());
		
	}

	/**
	 * 在根线程组下插入一个代理线程组，原有的子线程组都挂到代理线程组下面。
	 */
	public static void redirectThreadGroups() {
		// Captured before any rewiring; CrashGroup forwards crashes to this handler when it is
		// non-null.
		previousGroupHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread thread = Thread.currentThread();
		ThreadGroup group = findRootGroup(thread.getThreadGroup());
		ThreadGroup proxyGroup = new CrashGroup(group);
		try {
			List<ThreadGroup> groups = (List<ThreadGroup>)FieldUtils.readField(group, "groups");
			synchronized (groups) {
				List<ThreadGroup> copy = new ArrayList<>(groups);
				// Constructing the proxy with the root as parent can list it among the root's
				// children, so it is dropped here to avoid making it its own parent.
				copy.remove(proxyGroup);
				for (ThreadGroup child: copy) {
					FieldUtils.writeField(child, "parent", proxyGroup);
				}
				FieldUtils.writeField(proxyGroup, "groups", copy);
				List<ThreadGroup> list = new ArrayList<>(1);
				list.add(proxyGroup);
				// The root keeps just the proxy, so uncaught exceptions climbing the group chain
				// reach CrashGroup before the root.
				FieldUtils.writeField(group, "groups", list);
			}
		} catch (IllegalAccessException | ClassCastException e) {
			e.printStackTrace();
		}
	}

	private static ThreadGroup findRootGroup(ThreadGroup group) {
		ThreadGroup root = null;
		for ( ; group != null; group=group.getParent()) {
			root = group;
		}
		return root;
	}

	private static class CrashGroup extends ThreadGroup {
		private ThreadGroup originalGroup;

		public CrashGroup(ThreadGroup group) {
			super(group, "aliclb");
			originalGroup = group;
		}

		private void appendProcessInfo(Throwable e) {
			try {
				String message = (String)FieldUtils.readField(e, "detailMessage");
				if (message == null) {
					message = "unk";
				}
				String text = message + "(process=" + ProcessInfo.getProcessName(null) +
						"; package=" + ProcessInfo.getPackageName() + ")";
				FieldUtils.writeField(e, "detailMessage", text);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			long tid = t.getId();
			String name = t.getName();
			int pid = Process.myPid();
			StringWriter sw = new StringWriter();
			appendProcessInfo(e);
			e.printStackTrace(new PrintWriter(sw));
			String trace = sw.toString();
			Logger.d("aliclb", String.format("==========crash(pid=%d, tid=%d, name=%s)========\n%s", pid, tid, name, trace));
			if (previousGroupHandler != null) {
				previousGroupHandler.uncaughtException(t, e);
			}
			System.exit(0);
		}
	}

	private static class ExitHandler implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			if (previousHandler != null && !ProcessInfo.isPluginProcess()) {
				previousHandler.uncaughtException(t, e);
			} else {
				Logger.d("aliclb", "==========exit plugin process due to crash===========");
				System.exit(0);
			}
		}
	}
}
