package com.talvalia.sandbox.pm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.talvalia.helper.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's client of the plugin manager: it binds PluginManagerService and sends every call
 * through the service's PluginManager interface.
 */
public class PluginManager2 implements ServiceConnection {
    private static final String TAG = "PluginManager2";
    private static PluginManager2 instance;

    /**
     * The host's application context, set by init.
     */
    public Context context;
    /**
     * Null until connected and again after a disconnect; it is volatile so other threads see the
     * change.
     */
    private volatile PluginManager pluginManager;
    private final List<ServiceConnection> serviceConnections = new CopyOnWriteArrayList<ServiceConnection>();

    /**
     * Created lazily under the class lock, so every caller shares one instance.
     */
    public static synchronized PluginManager2 getInstance() {
        if (instance == null) {
            instance = new PluginManager2();
        }
        return instance;
    }

    public void init(Context hostContext) {
        // The application context lets the binding outlive any activity that calls init.
        context = hostContext.getApplicationContext();
        context.bindService(new Intent(context, PluginManagerService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.log(TAG, "plugin manager connected: " + name);
        pluginManager = PluginManager.Stub.asInterface(service);
        // Listeners are only told of this connection; one added later waits for the next one.
        for (ServiceConnection connection : serviceConnections) {
            connection.onServiceConnected(name, service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.log(TAG, "plugin manager disconnected: " + name);
        // Calls made from now on throw until the service connects again.
        pluginManager = null;
        for (ServiceConnection connection : serviceConnections) {
            connection.onServiceDisconnected(name);
        }
    }

    /**
     * Listeners hear the next connection and disconnection of the plugin manager service.
     */
    public void addServiceConnection(ServiceConnection connection) {
        // A copy-on-write list lets a listener remove itself during a callback.
        serviceConnections.add(connection);
    }

    public void removeServiceConnection(ServiceConnection connection) {
        serviceConnections.remove(connection);
    }

    public boolean isConnected() {
        return pluginManager != null;
    }

    public boolean isReady() {
        return isConnected();
    }

    private PluginManager service() throws RemoteException {
        // Read once, so the null check and the call both use the same reference.
        PluginManager manager = pluginManager;
        if (manager == null) {
            throw new RemoteException("plugin manager not connected");
        }
        return manager;
    }

    /**
     * Takes the device app of that package into the sandbox. The service announces the result
     * (action_plugin_installed, com.talvalia.doirplugin.PACKAGE_ADDED, PluginReportHelper).
     */
    public void install(String packageName) throws RemoteException {
        service().setPluginState(packageName, PluginManagerImpl.STATE_INSTALLED);
    }

    public void uninstall(String packageName) throws RemoteException {
        service().deletePlugin(packageName);
    }

    public boolean isInstalled(String packageName) {
        try {
            // Reports false when not connected, the same as for a package that is not installed.
            return service().isPluginInstalled(packageName);
        } catch (RemoteException e) {
            return false;
        }
    }

    public List<PackageInfo> getInstalledPackages(int flags) throws RemoteException {
        return service().getInstalledPackages(flags);
    }

    /**
     * The plugin's launch intent, or null when it is not installed or has no launcher activity.
     */
    public Intent getLaunchIntent(String packageName) throws RemoteException {
        return service().getLaunchIntent(packageName);
    }

    /**
     * Plugins have one user, so userId is not used.
     */
    public void clearData(String packageName, int userId) throws RemoteException {
        service().clearPluginData(packageName);
    }

    /**
     * The plugin activity the intent starts and the intent aimed at it, or null when no plugin
     * activity takes the intent.
     */
    public ResolveResult resolve(Intent intent) throws RemoteException {
        ResolveInfo info = service().resolveActivity(intent, null, 0);
        if (info == null) {
            return null;
        }
        ResolveResult result = new ResolveResult();
        result.activityInfo = info.activityInfo;
        // A copy of the caller's intent that names the resolved activity; the caller's intent is
        // not changed.
        result.pluginIntent = new Intent(intent).setComponent(
                new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        return result;
    }

    public ServiceInfo resolveServiceInfo(Intent intent, int flags) throws RemoteException {
        ResolveInfo info = service().resolveService(intent, null, flags);
        return info != null ? info.serviceInfo : null;
    }

    public List<ResolveInfo> queryIntentServices(Intent intent, String resolvedType, int flags) throws RemoteException {
        return service().queryServices(intent, resolvedType, flags);
    }

    public ProviderInfo getProviderInfo(String authority) throws RemoteException {
        return service().getProviderByName(authority);
    }

    public static class ResolveResult {
        public ActivityInfo activityInfo;
        public Intent pluginIntent;
    }
}
