/*
 * Exercises the sandbox's binder hooks. Each test registers recording proxies as system services
 * in ShadowServiceManager, installs the hooks through HookManager, calls the hooked interface and
 * reads what reached the proxy from the shared calls map. setUp binds PluginManagerService
 * directly and installs a sync-adapter plugin, so that PLUGIN is a package the sandbox holds.
 * Handlers for calls whose interface or signature is absent at the test's API level are driven
 * directly, through interfaces declared here with the signature the hook expects.
 */
package com.talvalia.cmsandbox.hook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.IAccountManager;
import android.accounts.IAccountManagerResponse;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.IRestrictionsManager;
import android.content.Intent;
import android.content.ISyncContext;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.content.pm.ProviderInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.IPowerManager;
import android.os.IServiceManager;
import android.os.IUserManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.ServiceManager;
import android.os.SystemClock;

import com.android.internal.telephony.ISub;
import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.ITelephonyRegistry;
import com.talvalia.cmsandbox.hook.IAccountManager.addAccountExplicitly;
import com.talvalia.cmsandbox.hook.IAccountManager.getAccountsAsUser;
import com.talvalia.cmsandbox.hook.IVibratorService.IVibratorServiceHook;
import com.talvalia.cmsandbox.hook.binder.BinderInterfaceHook;
import com.talvalia.cmsandbox.stub.AuthenticatorManager;
import com.talvalia.cmsandbox.stub.StubAuthenticator;
import com.talvalia.cmsandbox.stub.StubAuthenticatorService;
import com.talvalia.cmsandbox.stub.SyncAdapterServiceStub;
import com.talvalia.helper.AccountUtils;
import com.talvalia.privatealbum.provider.PrivateAlbumProvider;
import com.talvalia.sandbox.pm.PluginManager2;
import com.talvalia.sandbox.pm.PluginManagerService;
import com.twitter.android.platform.TwitterAuthenticationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HooksTest {
    /**
     * Package installed in setUp; the hooks treat it as one the sandbox holds and replace it with
     * the host's package.
     */
    private static final String PLUGIN = "com.example.notes";
    /**
     * Account type under which hooked account calls reach the service; sandboxAccount builds
     * accounts of this type.
     */
    private static final String SANDBOX = "com.talvalia.sandbox.auth";
    private Application app;
    /**
     * The host application's own package name, which the assertions expect in place of PLUGIN.
     */
    private String ours;
    /** Method name to arguments, of the calls that reached a real service. */
    private final Map<String, Object[]> calls = new HashMap<String, Object[]>();

    /** IVibratorService.vibrate as the hook expects it (the interface is gone from API 31 on). */
    public interface OldVibrator {
        /**
         * The argument order matters: the test passes PLUGIN at index 1 (opPkg) and expects the
         * host package there after the hook.
         */
        void vibrate(int uid, String opPkg, long milliseconds, int usageHint, IBinder token);
    }

    /**
     * Order matters: the service binder is registered before init, and the main looper is idled so
     * the connection arrives before installPlugin asks the plugin manager to install.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ours = app.getPackageName();
        // Robolectric creates no bound service: the service's own binder is handed to bindService.
        Intent bind = new Intent(app, PluginManagerService.class);
        IBinder binder = Robolectric.buildService(PluginManagerService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, PluginManagerService.class), binder);
        PluginManager2.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();
        installPlugin(new ComponentName(PLUGIN, PLUGIN + ".SyncService"), "android.content.SyncAdapter");
    }

    /**
     * The component and its intent filter for action are added to the shadow package manager
     * first, so they are present when install is called with the package name.
     */
    private void installPlugin(ComponentName service, String action) throws Exception {
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(action));
        PluginManager2.getInstance().install(service.getPackageName());
    }

    /** An implementation of type that records its calls and answers with default values. */
    private <T> T recorder(Class<T> type) {
        // A dynamic proxy that stores each call's arguments under the method name and answers with
        // DefaultReturnHookedMethodHandler's result for a null receiver. Only the latest call per
        // name survives, so each assertion reads calls right after the call it checks.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                calls.put(method.getName(), args);
                return new DefaultReturnHookedMethodHandler().invoke(null, method, args);
            }
        }));
    }

    /**
     * Registers a recorder as the binder service for name. The cast is needed because
     * ShadowServiceManager takes an IInterface.
     */
    private void addService(String name, Class<? extends IInterface> type) {
        ShadowServiceManager.addBinderService(name, type, (IInterface) recorder(type));
    }

    /**
     * Returns the interface HookManager holds for name; it is only meaningful after installHooks
     * has run.
     */
    private <T> T hooked(String name, Class<T> type) {
        return type.cast(HookManager.getInstance().getServiceInterface(name));
    }

    /**
     * Six services are registered before installHooks, so each one has a hooked interface to call.
     */
    @Test
    public void systemServiceHooksPutOurPackageInPlaceOfAHostOne() throws Throwable {
        addService("power", IPowerManager.class);
        addService(Context.RESTRICTIONS_SERVICE, IRestrictionsManager.class);
        addService("phone", ITelephony.class);
        addService("telephony.registry", ITelephonyRegistry.class);
        addService(Context.USER_SERVICE, IUserManager.class);
        addService("isub", ISub.class);
        HookManager.getInstance().installHooks(app);

        // Each call below passes PLUGIN where a package is expected and then reads that index of
        // the recorded arguments; for acquireWakeLock the package is at index 3.
        hooked("power", IPowerManager.class).acquireWakeLock(null, 1, "tag", PLUGIN, null, null, 0, null);
        assertEquals(ours, calls.get("acquireWakeLock")[3]);
        hooked(Context.RESTRICTIONS_SERVICE, IRestrictionsManager.class).getApplicationRestrictions(PLUGIN);
        assertEquals(ours, calls.get("getApplicationRestrictions")[0]);
        hooked("phone", ITelephony.class).isRadioOn(PLUGIN);
        assertEquals(ours, calls.get("isRadioOn")[0]);
        hooked("telephony.registry", ITelephonyRegistry.class).addOnSubscriptionsChangedListener(PLUGIN, null, null);
        assertEquals(ours, calls.get("addOnSubscriptionsChangedListener")[0]);
        hooked(Context.USER_SERVICE, IUserManager.class).getApplicationRestrictionsForUser(PLUGIN, 0);
        assertEquals(ours, calls.get("getApplicationRestrictionsForUser")[0]);
        // A package the sandbox does not hold is left as it is.
        hooked("phone", ITelephony.class).call("com.example.other", "123");
        assertEquals("com.example.other", calls.get("call")[0]);

        // Default-return handlers answer without reaching the service.
        assertNull(hooked(Context.USER_SERVICE, IUserManager.class).getUserInfo(0));
        assertNull(hooked("isub", ISub.class).getActiveSubscriptionInfoList(PLUGIN, null, false));
        // Neither method name was recorded, which shows that both calls were answered by the hook
        // itself.
        assertFalse(calls.containsKey("getUserInfo") || calls.containsKey("getActiveSubscriptionInfoList"));

        // The vibrator service is gone from API 35: its handler is driven as the hook expects it.
        IVibratorServiceHook vibrator = new IVibratorServiceHook(app);
        ((DynamicHook) vibrator).initHookedMethods();
        // uid, opPkg, milliseconds, usageHint and token, in the order of OldVibrator.vibrate; the
        // handler receives the recorder as receiver together with the reflected method.
        Object[] args = {0, PLUGIN, 10L, 0, null};
        vibrator.hookedMethods.get("vibrate").invoke(recorder(OldVibrator.class),
                OldVibrator.class.getMethod("vibrate", int.class, String.class, long.class, int.class, IBinder.class), args);
        assertEquals(ours, calls.get("vibrate")[1]);
    }

    /**
     * Checks that lookups through ServiceManager return the hooked service, and that a wrapped
     * remote binder yields the hooked interface.
     */
    @Test
    public void serviceManagerHookHandsOutTheHookedService() throws Throwable {
        addService("power", IPowerManager.class);
        // Robolectric answers ServiceManager itself and keeps no service manager object: the test gives one.
        ReflectionHelpers.setStaticField(ServiceManager.class, "sServiceManager", recorder(IServiceManager.class));
        HookManager.getInstance().installHooks(app);
        // Read back after installHooks: getService on this object returns exactly the instance
        // HookManager holds for power, while checkService on an unhooked name reaches the recorder
        // and gets its null default.
        IServiceManager manager = ReflectionHelpers.getStaticField(ServiceManager.class, "sServiceManager");
        assertSame(HookManager.getInstance().getService("power"), manager.getService("power"));
        assertNull(manager.checkService("unhooked"));
        assertTrue(calls.containsKey("checkService"));

        // A remote binder has no local interface: the hooked one answers with the hooked interface.
        BinderInterfaceHook binderHook = new BinderInterfaceHook(app, "power");
        // Installed before wrapping, as this test does.
        binderHook.install();
        // A plain Binder holds no local interface, so any interface that queryLocalInterface
        // returns can only come from the wrapper.
        IBinder remote = (IBinder) binderHook.wrapBinder(new Binder());
        assertSame(hooked("power", IPowerManager.class), remote.queryLocalInterface("android.os.IPowerManager"));
    }

    /** getAccounts(type, package) as the query handlers expect it (gone from API 35). */
    public static class OldAccountManager {
        /**
         * Receiver for the getAccountsAsUser handler: two sandbox accounts of different encoded
         * types, of which the handler must keep and decode only the com.example one.
         */
        public Account[] getAccounts(String type, String opPackageName) {
            return new Account[] {sandboxAccount("bob", "com.example"), sandboxAccount("eve", "com.other")};
        }
    }

    /**
     * Encodes the real name and type into the account name with AccountUtils and files the result
     * under SANDBOX, the form in which hooked calls reach the service.
     */
    private static Account sandboxAccount(String name, String type) {
        return new Account(AccountUtils.encodeAccountName(name, type), SANDBOX);
    }

    /**
     * Registers a recording account service and checks, call by call, that accounts and types go
     * out under SANDBOX and results come back in their real form.
     */
    @Test
    public void accountCallsGoUnderTheSandboxTypeAndComeBackDecoded() throws Throwable {
        addService(Context.ACCOUNT_SERVICE, IAccountManager.class);
        HookManager.getInstance().installHooks(app);
        IAccountManager accounts = hooked(Context.ACCOUNT_SERVICE, IAccountManager.class);
        Account[] bob = {new Account("bob", "com.example")};

        // The account at index 1 must reach the service in its sandbox form, and the package at
        // index 4 must be the host's.
        accounts.hasFeatures(null, bob[0], null, 0, PLUGIN);
        assertEquals(sandboxAccount("bob", "com.example"), calls.get("hasFeatures")[1]);
        assertEquals(ours, calls.get("hasFeatures")[4]);

        // The recorder passed as response is not what the service receives: args[0] below is the
        // hook's response object, and its binder leads back to the recorder.
        accounts.getAccountsByFeatures(recorder(IAccountManagerResponse.class), "com.example", null, PLUGIN);
        Object[] args = calls.get("getAccountsByFeatures");
        // The requested type is swapped for the sandbox type.
        assertEquals(SANDBOX, args[1]);
        Bundle result = new Bundle();
        result.putParcelableArray(AccountManager.KEY_ACCOUNTS, new Account[] {sandboxAccount("bob", "com.example"),
                sandboxAccount("ann", "com.other")});
        // The service answers as a device does, through the binder of the response it was handed.
        IAccountManagerResponse.Stub.asInterface(((IAccountManagerResponse) args[0]).asBinder()).onResult(result);
        // Only the com.example account comes back, decoded to the real name and type; the
        // com.other account is dropped.
        assertArrayEquals(bob, ((Bundle) calls.get("onResult")[0]).getParcelableArray(AccountManager.KEY_ACCOUNTS));

        // Called with a null method; the arguments are type, user 0 and package. The handler
        // filters and decodes what OldAccountManager returns.
        Object found = new getAccountsAsUser(app).invoke(new OldAccountManager(), null, new Object[] {"com.example", 0, PLUGIN});
        assertArrayEquals(bob, (Account[]) found);

        // An account added explicitly keeps its password.
        Method explicit = IAccountManager.class.getMethod("addAccountExplicitly", Account.class, String.class,
                Bundle.class, String.class);
        // The recorder serves as the receiver here, so its recorded call shows what the handler
        // passed on.
        new addAccountExplicitly(app).invoke(recorder(IAccountManager.class), explicit, new Object[] {bob[0], "secret", null, PLUGIN});
        assertEquals(sandboxAccount("bob", "com.example"), calls.get("addAccountExplicitly")[0]);
        // Index 0 is encoded like other accounts, while the password at index 1 passes through
        // unchanged.
        assertEquals("secret", calls.get("addAccountExplicitly")[1]);
    }

    /**
     * Follows an addAccount request from the plugin through the account hook and into the
     * sandbox's stub authenticator, ending at the plugin's own authentication service.
     */
    @Test
    public void stubAuthenticatorHandsTheCallsToThePluginAuthenticator() throws Throwable {
        String type = "com.twitter.android.auth.login";
        String twitter = "com.twitter.android";
        installPlugin(new ComponentName(twitter, TwitterAuthenticationService.class.getName()),
                "android.accounts.AccountAuthenticator");
        ComponentName login = new ComponentName(twitter, twitter + ".LoginActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(login);
        // Granted so the account calls below may run.
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // Robolectric's activity thread cannot create another package's service (handleCreateService):
        // the test creates it and leaves it where AuthenticatorManager.createService puts it.
        Map<String, Service> services = ReflectionHelpers.getField(AuthenticatorManager.getInstance(), "serviceByType");
        // Keyed by the plugin's account type, the same type the test passes to addAccount.
        services.put(type, Robolectric.buildService(TwitterAuthenticationService.class).create().get());
        // Static bundle that the plugin service answers with; here it carries an intent for the
        // plugin's login activity.
        TwitterAuthenticationService.result.putParcelable(AccountManager.KEY_INTENT, new Intent().setComponent(login));

        // The plugin's addAccount as the account hook hands it on ...
        addService(Context.ACCOUNT_SERVICE, IAccountManager.class);
        HookManager.getInstance().installHooks(app);
        Bundle options = new Bundle();
        options.putString("androidPackageName", twitter);
        // Goes through the hook to the recorder, which keeps the arguments as the system would
        // receive them.
        hooked(Context.ACCOUNT_SERVICE, IAccountManager.class).addAccount(null, type, "full", null, true, options);
        Object[] call = calls.get("addAccount");
        // ... and as the system hands it to the authenticator of the sandbox type.
        Intent bind = new Intent("android.accounts.AccountAuthenticator");
        // The stub service is bound with the authenticator action, and its binder is used as the
        // system would use it.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(StubAuthenticatorService.class, bind).create().get().onBind(bind));
        // Stores the bundle under onResult so the test can read what came back through the stub.
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle value) {
                calls.put("onResult", new Object[] {value});
            }

            public void onRequestContinued() {
            }

            public void onError(int errorCode, String errorMessage) {
            }
        };
        // Indexes 1, 2, 3 and 5 of the recorded call are account type, token type, required
        // features and options; index 4 is not used because IAccountAuthenticator.addAccount has
        // no such parameter.
        authenticator.addAccount(response, (String) call[1], (String) call[2], (String[]) call[3], (Bundle) call[5]);
        // Static record of the arguments the plugin service last received.
        Object[] got = TwitterAuthenticationService.lastCall;
        // The plugin sees its own type and token type again, recovered from the sandbox form the
        // hook sent.
        assertEquals(type, got[1]);
        assertEquals("full", got[2]);
        assertEquals(twitter, ((Bundle) got[3]).getString("androidPackageName"));
        // The plugin's intent for its own activity comes back as the sandbox's intent for it.
        Intent back = ((Bundle) calls.get("onResult")[0]).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(login, AccountUtils.getTargetIntent(back).getComponent());

        // An account in sandbox form must reach the plugin as the real account.
        authenticator.getAuthToken(response, sandboxAccount("bob", type), "full", null);
        assertEquals(new Account("bob", type), TwitterAuthenticationService.lastCall[1]);
    }

    /**
     * Checks that the stub authenticator answers with an error for both addAccount and
     * getAuthToken when the plugin's authenticator cannot be reached.
     */
    @Test
    public void stubAuthenticatorAnswersAnErrorWhenThePluginAuthenticatorCannotBeReached() throws Exception {
        String type = "com.facebook.auth.login";
        // Robolectric's activity thread cannot create the plugin's service: reaching its authenticator fails.
        installPlugin(new ComponentName("com.facebook.katana", "com.facebook.katana.platform.FacebookAuthenticationService"),
                "android.accounts.AccountAuthenticator");
        // Used directly, with the same arguments a hooked call brings: the sandbox type, and the
        // token type encoded together with the plugin type.
        StubAuthenticator stub = new StubAuthenticator(app);
        AccountAuthenticatorResponse response = new AccountAuthenticatorResponse(recorder(IAccountAuthenticatorResponse.class));
        stub.addAccount(response, SANDBOX, AccountUtils.encodeAccountName("full", type), null, null);
        // remove, not get, so the second assertion can only pass on a fresh onError from
        // getAuthToken.
        assertEquals(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, calls.remove("onError")[0]);
        stub.getAuthToken(response, sandboxAccount("bob", type), "full", null);
        assertEquals(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, calls.remove("onError")[0]);
    }

    /**
     * Checks that the sync stub carries out a sync transaction and passes the plugin provider's
     * authority on, and that destroying the stub service returns promptly.
     */
    @Test
    public void syncStubStartsTheSyncUnderThePluginProvidersAuthority() throws Exception {
        String authority = PLUGIN + ".notes";
        ProviderInfo provider = shadowOf(app.getPackageManager()).addProviderIfNotPresent(
                new ComponentName(PLUGIN, PLUGIN + ".NotesProvider"));
        // Set and written back with addOrUpdateProvider so the package manager resolves the plugin
        // provider by this authority.
        provider.authority = authority;
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
        // Registers a live provider under the same authority so that resolving it inside the test
        // finds one.
        Robolectric.buildContentProvider(PrivateAlbumProvider.class).create(authority);
        ComponentName stubP00 = new ComponentName(app, SyncAdapterServiceStub.StubP00.class);
        // The stub class is declared in the separate P00 process of the host package.
        assertEquals(app.getPackageName() + ":P00", app.getPackageManager().getServiceInfo(stubP00, 0).processName);
        Intent bind = new Intent("android.content.SyncAdapter");
        // Created without binding through the system; onBind returns the stub adapter's binder.
        ServiceController<SyncAdapterServiceStub.StubP00> service = Robolectric.buildService(SyncAdapterServiceStub.StubP00.class, bind).create();
        IBinder stub = service.get().onBind(bind);
        // Counted down by onFinished, which shows that the stub finished the sync.
        final CountDownLatch finished = new CountDownLatch(1);
        ISyncContext syncContext = new ISyncContext.Stub() {
            public void sendHeartbeat() {
            }

            public void onFinished(SyncResult result) {
                finished.countDown();
            }
        };
        Bundle extras = new Bundle();
        // Carries the plugin authority in the extras under the same key that is written as the
        // authority string below.
        extras.putString("com.talvalia.sandbox_sync_stub", authority);
        // startSync as the hook reads it: transaction 1 (API 35 gives startSync 2).
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("android.content.ISyncAdapter");
        data.writeStrongBinder(syncContext.asBinder());
        data.writeString("com.talvalia.sandbox_sync_stub");
        // Each 1 marks that a non-null parcelable follows, as AIDL writes it: first the account,
        // then the extras.
        data.writeInt(1);
        sandboxAccount("bob", "com.example").writeToParcel(data, 0);
        data.writeInt(1);
        extras.writeToParcel(data, 0);
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // a sync adapter answers only the system
        // FIRST_CALL_TRANSACTION is 1. The call is one-way, so no reply parcel is given.
        stub.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);

        // Allows up to 10 seconds for the sync to finish.
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // The stub adapter's onPerformSync got the plugin provider's authority; it looks for the plugin
        // adapter there (its SyncAdapterType lookup wants a constructor API 35 lacks).
        assertTrue(ShadowLog.getLogsForTag("SyncManagerFake").get(1).msg.endsWith("authority " + authority));

        // Destroying the unbound service does not hold up the main thread.
        long before = SystemClock.uptimeMillis();
        service.unbind().destroy();
        // The destroy call must return within 1000 ms of uptime.
        assertTrue(SystemClock.uptimeMillis() - before < 1000);
    }
}
