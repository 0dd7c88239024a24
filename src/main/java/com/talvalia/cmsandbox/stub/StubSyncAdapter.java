/*
 * Stands in as a sync adapter and passes each sync on to a real adapter service. onPerformSync
 * maps the stub account to the real one and reads the real authority from the extras. It then
 * queries PluginManager2 for services with the SyncAdapter action and parses each one's
 * sync-adapter XML meta-data into a SyncAdapterType. The first service whose account type and
 * authority both match is bound with a RealSyncConnection, which starts the real sync.
 * isSyncFinished and unbindRealService act on the latest connection, and createHookedBinder wraps
 * this adapter's binder.
 */
package com.talvalia.cmsandbox.stub;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Xml;

import com.talvalia.cmsandbox.hook.ISyncAdapterImpl.ISyncAdapterImplHook;
import com.talvalia.helper.AccountUtils;
import com.talvalia.helper.Logger;
import com.talvalia.sandbox.reflect.FieldUtils;
import com.talvalia.sandbox.reflect.MethodUtils;
import com.talvalia.sandbox.pm.PluginManager2;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StubSyncAdapter extends AbstractThreadedSyncAdapter {

    final String logTag = "SyncManagerFake";

    /**
     * Latest connection from onPerformSync. It is null until a matching service has been bound.
     */
    private RealSyncConnection connection = null;

    public StubSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    public boolean isSyncFinished() {
        // Returns false before any bind, as well as while a sync is still running.
        return connection != null ? connection.isFinished() : false;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Logger.log(logTag, "Stub sync service onPerformSync account " + account + " authority " + authority);
        Account realAccount = AccountUtils.getRealAccount(account);
        // If the extras lack this key, realAuthority is null; equals on it returns false, so no
        // adapter matches and nothing is bound.
        String realAuthority = extras.getString("com.talvalia.sandbox_sync_stub");
        List<ResolveInfo> infos = null;
        try {
            // resolveSyncAdapter needs the meta-data to read the sync-adapter XML. If the query
            // throws, infos stays null and no sync is started.
            infos = PluginManager2.getInstance().queryIntentServices(new Intent("android.content.SyncAdapter"), null, PackageManager.GET_META_DATA);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        SyncServiceInfo matchingInfo = null;
        if (infos != null) {
            for (ResolveInfo info : infos) {
                SyncServiceInfo pinfo = resolveSyncAdapter(info);
                if (pinfo == null) {
                    continue;
                }
                SyncAdapterType atype = pinfo.syncAdapterType;
                // The first match wins. For example, with realAccount.type "a.b" and realAuthority
                // "c.d", the first service whose XML declares both is used, and later ones are
                // ignored.
                if (atype.accountType.equals(realAccount.type) && atype.authority.equals(realAuthority)) {
                    matchingInfo = pinfo;
                    break;
                }
            }
        }
        // When nothing matches, the method returns without touching connection or syncResult.
        if (matchingInfo != null && matchingInfo.componentName != null) {
            Intent intent = new Intent();
            intent.setAction("android.content.SyncAdapter");
            intent.setComponent(matchingInfo.componentName);
            intent.putExtras(extras);

            // Each bind replaces the previous connection field, so unbindRealService and
            // isSyncFinished only ever see the latest one; the one it replaces is unbound.
            RealSyncConnection previous = connection;
            connection = new RealSyncConnection(realAuthority, realAccount, extras);
            // bindService is asynchronous, so startSync runs later in onServiceConnected and this
            // method returns before the real sync runs. Callers poll isSyncFinished.
            getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (previous != null) {
                getContext().unbindService(previous);
            }
        }
    }

    public void unbindRealService() {
        Logger.log(logTag, "unBind real sync service");
        // The field is not cleared, so isSyncFinished still reports the state of the last
        // connection afterwards.
        if (connection != null) {
            getContext().unbindService(connection);
        }
    }

    /**
     * Returns the hooked binder, or null if hookBinder returns null or any step throws; exceptions
     * are dropped without logging.
     */
    public IBinder createHookedBinder() {
        ISyncAdapterImplHook hook = new ISyncAdapterImplHook(getContext());
        try {
            hook.init();
            IBinder rawBinder = getSyncAdapterBinder();
            // Wrap the sync adapter binder and hand out the hooked one
            if (hook.hookBinder(rawBinder) != null) {
                return hook.getHookedBinder();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns null when the service has no SyncAdapter meta-data, the root tag is not
     * sync-adapter, the attributes are incomplete, or any step throws.
     */
    private SyncServiceInfo resolveSyncAdapter(ResolveInfo resolveInfo) {
        XmlResourceParser parser = null;
        SyncServiceInfo info = null;
        ServiceInfo si = resolveInfo.serviceInfo;
        ComponentName componentName = new ComponentName(si.packageName, si.name);
        // Uses the PackageManager of the PluginManager2 context to load the plugin service's XML
        // and resources.
        PackageManager pm = PluginManager2.getInstance().context.getPackageManager();
        try {
            parser = si.loadXmlMetaData(pm, "android.content.SyncAdapter");
            if (parser == null) {
                throw new XmlPullParserException("No android.content.SyncAdapter meta-data");
            }
            final AttributeSet attributeSet = Xml.asAttributeSet(parser);
            int type;
            // Skips the prolog and whitespace to the first start tag. In an empty document it
            // stops at END_DOCUMENT, where getName is null and the tag check throws.
            do {
                type = parser.next();
            } while (type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG);
            if (!"sync-adapter".equals(parser.getName())) {
                throw new XmlPullParserException("Meta-data does not start with sync-adapter tag");
            }
            // Uses the resources of the service's own application, so resource references in its
            // XML resolve.
            Resources resources = pm.getResourcesForApplication(si.applicationInfo);
            SyncAdapterType sat = parseSyncAdapterType(resources, si.packageName, attributeSet);
            if (sat != null) {
                info = new SyncServiceInfo(sat, componentName, resolveInfo.serviceInfo.applicationInfo.uid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return info;
    }

    private SyncAdapterType parseSyncAdapterType(Resources res, String packageName, AttributeSet attributeSet) {
        SyncAdapterType sat = null;

        TypedArray sa = null;
        try {
            // Looks up each internal styleable by name through reflection, with a fresh
            // Class.forName for every attribute.
            sa = res.obtainAttributes(attributeSet, (int[]) FieldUtils.readStaticField(Class.forName("com.android.internal.R$styleable"), "SyncAdapter"));
            String contentAuthority = sa.getString((Integer) FieldUtils.readStaticField(Class.forName("com.android.internal.R$styleable"), "SyncAdapter_contentAuthority"));
            String accountType = sa.getString((Integer) FieldUtils.readStaticField(Class.forName("com.android.internal.R$styleable"), "SyncAdapter_accountType"));
            // Both authority and account type are required; without either, null is returned and
            // the service is skipped.
            if (contentAuthority != null && accountType != null) {
                // Defaults when absent: userVisible true, supportsUploading true, isAlwaysSyncable
                // false, allowParallelSyncs false; settingsActivity is null.
                boolean userVisible = sa.getBoolean((Integer) FieldUtils.readStaticField(Class.forName("com.android.internal.R$styleable"), "SyncAdapter_userVisible"), true);
                boolean supportsUploading = sa.getBoolean((Integer) FieldUtils.readStaticField(Class.forName("com.android.internal.R$styleable"), "SyncAdapter_supportsUploading"), true);
                boolean isAlwaysSyncable = sa.getBoolean((Integer) FieldUtils.readStaticField(Class.forName("com.android.internal.R$styleable"), "SyncAdapter_isAlwaysSyncable"), false);
                boolean allowParallelSyncs = sa.getBoolean((Integer) FieldUtils.readStaticField(Class.forName("com.android.internal.R$styleable"), "SyncAdapter_allowParallelSyncs"), false);
                String settingsActivity = sa.getString((Integer) FieldUtils.readStaticField(Class.forName("com.android.internal.R$styleable"), "SyncAdapter_settingsActivity"));
                // The constructor is picked reflectively from the types of these seven arguments,
                // in this order.
                sat = MethodUtils.invokeConstructor(SyncAdapterType.class,
                        new Object[]{contentAuthority, accountType, userVisible, supportsUploading, isAlwaysSyncable, allowParallelSyncs, settingsActivity});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sa != null) {
                // Recycled in finally so the TypedArray is released on both the success and the
                // failure path.
                sa.recycle();
            }
        }
        return sat;
    }

    /**
     * Pairs a parsed adapter type with the component to bind and the owning application's uid.
     */
    private static class SyncServiceInfo {
        public final SyncAdapterType syncAdapterType;
        public final ComponentName componentName;
        public final int uid;

        public SyncServiceInfo(SyncAdapterType syncAdapterType, ComponentName componentName, int uid) {
            this.syncAdapterType = syncAdapterType;
            this.componentName = componentName;
            this.uid = uid;
        }

        @Override
        public String toString() {
            return "ServiceInfo: " + syncAdapterType + ", " + componentName + ", uid " + uid;
        }
    }
}
