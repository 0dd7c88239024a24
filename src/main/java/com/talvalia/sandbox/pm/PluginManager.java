/*
 * Defines a cross-process Binder interface for querying and changing plugin packages, their
 * activities, services and providers, and permission data. Stub.asInterface gives a caller one of
 * two things: the in-process Stub itself, or a Proxy around a remote IBinder. Each Proxy method
 * writes the interface token and its arguments into a pooled Parcel and sends it under a
 * transaction code. Stub.onTransact on the receiving side reads them back in the same order, calls
 * the abstract method an implementation supplies, and writes the result. Proxy and Stub share only
 * DESCRIPTOR and the TRANSACTION_ constants, so every code and field order must stay identical on
 * both sides. Nullable objects travel as an int flag (1 present, 0 null) followed by the object,
 * and three calls send an Intent or Bundle argument back in the reply.
 */
package com.talvalia.sandbox.pm;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * Callers hold this type without knowing whether it is the local Stub or a Proxy. Every method
 * declares RemoteException because a Proxy call can fail in the transport or rethrow an exception
 * recorded by the remote side.
 */
public interface PluginManager extends IInterface {
    /**
     * Implementations extend Stub and supply every abstract method of the interface. Because Stub
     * is itself a Binder, another process that receives it as an IBinder can reach those methods
     * only through the codes dispatched in onTransact.
     */
    public static abstract class Stub extends Binder implements PluginManager {
        /**
         * Client half of the protocol. Every transacting method follows one shape: obtain two
         * pooled parcels, write DESCRIPTOR and then the arguments, call transact with flags 0 so
         * the call blocks until the reply arrives, call readException, read the result, and
         * recycle both parcels in finally.
         */
        private static class Proxy implements PluginManager {
            /**
             * The remote binder every call is sent to. asBinder returns it as well, so passing a
             * Proxy onward hands over the original remote object.
             */
            private IBinder mRemote;

            /**
             * The only caller is asInterface, and only after queryLocalInterface found no local
             * implementation of type PluginManager for this binder.
             */
            Proxy(IBinder binder) {
                mRemote = binder;
            }


            /**
             * The boolean crosses as an int: the stub writes 1 or 0, and this side treats any
             * nonzero value as true. A null packageName is written as a null string, and the
             * stub's readString returns null for it.
             */
            @Override
            public boolean isPluginEnabled(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    // The token goes first because every stub case starts with enforceInterface,
                    // which consumes it; without it the stub would reject the parcel or misread
                    // the arguments that follow.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_isPluginEnabled, _data, _reply, 0);
                    // Must come before reading the result, because the stub writes the exception
                    // header with writeNoException first. If the implementation failed, this
                    // rethrows the recorded exception here; skipping it would make readInt consume
                    // the header instead of the boolean.
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                    return _result;
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws. A parcel must not be touched after recycle, which is
                    // why the result is already read into a local.
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Three strings are sent in the order packageName, className, status, and the stub
             * reads three strings back in the same order. Swapping two writes here without
             * changing the stub would silently pass one value as the other. The reply holds only
             * the exception header.
             */
            @Override
            public void setComponentState(String packageName, String className, String status)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(className);
                    _data.writeString(status);
                    // Flags 0 makes this a two-way call, so the caller waits even though no value
                    // comes back. That wait lets readException surface a remote failure.
                    mRemote.transact(Stub.TRANSACTION_setComponentState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Each object is preceded by its own flag. For example, pluginInfo null, hostInfo h
             * and intent i write the token, 0, 1, h's fields, 1, i's fields. The stub reads the 0
             * and passes null for the first argument, then reads 1 and rebuilds h, then reads 1
             * and rebuilds i through their CREATORs.
             */
            @Override
            public void forwardActivity(ActivityInfo pluginInfo, ActivityInfo hostInfo, Intent originalIntent)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The flag must precede the object because the stub decides from it whether to
                    // call createFromParcel. Writing an object without its flag would shift every
                    // later read on the other side.
                    if (pluginInfo != null) {
                        _data.writeInt(1);
                        pluginInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (hostInfo != null) {
                        _data.writeInt(1);
                        hostInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (originalIntent != null) {
                        _data.writeInt(1);
                        originalIntent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_forwardActivity, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Each argument is written as its own flag followed by the object, first hostRequest then
             * request, so either may be null independently.
             */
            @Override
            public void swapActivities(ActivityInfo hostRequest, ActivityInfo request) throws RemoteException {
                // Both ActivityInfo values are rebuilt on the stub side through
                // ActivityInfo.CREATOR into swap1 and swap2, in the same order, before
                // swapActivities is called.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (hostRequest != null) {
                        _data.writeInt(1);
                        hostRequest.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_swapActivities, _data, _reply, 0);
                    // No value follows the exception header, so a failure in the remote swap
                    // reaches the caller only as the exception this rethrows.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Same two-flag layout as swapActivities, under its own code. oldRes is written first
             * and task second, and the stub's replaceActivity case reads them into old and task in
             * that order.
             */
            @Override
            public void replaceActivity(ActivityInfo oldRes, ActivityInfo task) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (oldRes != null) {
                        _data.writeInt(1);
                        oldRes.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (task != null) {
                        _data.writeInt(1);
                        task.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_replaceActivity, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * A single flagged ActivityInfo. A null oldRes is sent as flag 0 and reaches the
             * implementation as null rather than failing on this side.
             */
            @Override
            public void removeActivity(ActivityInfo oldRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (oldRes != null) {
                        _data.writeInt(1);
                        oldRes.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_removeActivity, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Source is written before target, and the stub's moveActivity case reads
             * activitySource and then activityTarget, so the two keep their roles.
             */
            @Override
            public void moveActivity(ActivityInfo sourceInfo,
                    ActivityInfo target) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (sourceInfo != null) {
                        _data.writeInt(1);
                        sourceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (target != null) {
                        _data.writeInt(1);
                        target.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_moveActivity, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The ServiceInfo pair is sent old first, new second, and rebuilt on the stub side
             * through ServiceInfo.CREATOR. Either one may be null independently.
             */
            @Override
            public void replaceService(ServiceInfo oldService, ServiceInfo newService)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (oldService != null) {
                        _data.writeInt(1);
                        oldService.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (newService != null) {
                        _data.writeInt(1);
                        newService.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_replaceService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same layout as replaceService but under the moveService code, so the stub dispatches
             * to moveService with sourceInfo first and target second.
             */
            @Override
            public void moveService(ServiceInfo sourceInfo, ServiceInfo target)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (sourceInfo != null) {
                        _data.writeInt(1);
                        sourceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (target != null) {
                        _data.writeInt(1);
                        target.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_moveService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The ProviderInfo pair is sent old first, new second, each behind its own flag. The
             * stub rebuilds each with ProviderInfo.CREATOR only when its flag is nonzero.
             */
            @Override
            public void replaceProvider(ProviderInfo oldProvider, ProviderInfo newProvider)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (oldProvider != null) {
                        _data.writeInt(1);
                        oldProvider.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (newProvider != null) {
                        _data.writeInt(1);
                        newProvider.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_replaceProvider, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Only the token is sent. The reply is the exception header, a flag, and, when the
             * flag is nonzero, the ActivityInfo. A zero flag makes this return null, so callers
             * must handle null.
             */
            @Override
            public ActivityInfo getHomeActivity() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                ActivityInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getHomeActivity, data, reply, 0);
                    reply.readException();
                    // The flag is compared with 0 rather than 1, so any nonzero value the stub
                    // writes is taken as present.
                    if (0 != reply.readInt()) {
                        _result = ActivityInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                // When the try block completes, _result is always assigned. If transact or
                // readException throws, the exception leaves the method before this return.
                return _result;
            }

            /**
             * A bare int with no presence flag. The value is whatever the implementation returned
             * and is not checked on this side.
             */
            @Override
            public int getPluginCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPluginCount, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * The reply holds two flagged parts: the ServiceInfo result, then the stub's copy of
             * the Intent. When the second flag is nonzero, readFromParcel overwrites the caller's
             * service object in place. For example, if the caller passes intent i, the stub writes
             * 1, info, 1, its intent; this side builds the ServiceInfo and then refreshes i. A
             * null service makes the stub write 0, and readFromParcel is skipped.
             */
            @Override
            public ServiceInfo startPluginService(Intent service)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ServiceInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (service != null) {
                        _data.writeInt(1);
                        service.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_startPluginService, _data, _reply, 0);
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = ServiceInfo.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    // Must be read after the ServiceInfo, because the stub writes the result
                    // before the Intent. Reading in another order would parse ServiceInfo fields
                    // as Intent data.
                    if (0 != _reply.readInt()) {
                        service.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * readString mirrors the stub's writeString, so a null directory from the
             * implementation comes back as null.
             */
            @Override
            public String getPluginDirectory()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPluginDirectory, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Only the package name crosses. The reply holds just the exception header, which
             * readException checks.
             */
            @Override
            public void clearPluginData(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_clearPluginData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends one string under the freeze code. The stub passes it unchanged to
             * freezePlugin.
             */
            @Override
            public void freezePlugin(String pluginName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pluginName);
                    mRemote.transact(Stub.TRANSACTION_freezePlugin, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The name is written before the int state, and the stub reads them in that same order
             * as arguments to setPluginState.
             */
            @Override
            public void setPluginState(String pluginName, int state)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pluginName);
                    data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_setPluginState, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Mirrors freezePlugin under its own code, so the stub calls unfreezePlugin with the
             * same string.
             */
            @Override
            public void unfreezePlugin(String pluginName)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pluginName);
                    mRemote.transact(Stub.TRANSACTION_unfreezePlugin, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Only the int is sent. The stub passes it unchanged to killPlugin, and nothing but
             * the exception header comes back.
             */
            @Override
            public void killPlugin(int pid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(pid);
                    mRemote.transact(Stub.TRANSACTION_killPlugin, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * pid, then flags, then a flagged Bundle, which the stub reads into msgPid, msgFlags
             * and msgExtras. Unlike transactActivity, the reply carries no Bundle, so this Proxy
             * never reads remote changes back into extras.
             */
            @Override
            public void sendPluginMessage(int pid, int flags, Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(pid);
                    data.writeInt(flags);
                    if(extras!=null){
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_sendPluginMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * createStringArrayList mirrors the stub's writeStringList. A null list from the
             * implementation comes back as null, and an empty one as an empty list.
             */
            @Override
            public List<String> getAllPluginNames() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<String> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAllPluginNames, data, reply, 0);
                    reply.readException();
                    _result = reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public List<IntentFilter> getIntentFilters(ActivityInfo info)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<IntentFilter> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_getIntentFilters, data, reply, 0);
                    reply.readException();
                    // createTypedArrayList reads the length and per-item presence flags written by
                    // writeTypedList. A null list written remotely returns null here.
                    _result = reply.createTypedArrayList(IntentFilter.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Same wire layout as getPackageInfo but sent under code 4 instead of 3. The stub
             * therefore dispatches to getInstalledPackageInfo, not getPackageInfo.
             */
            public PackageInfo getInstalledPackageInfo(String packageName, int flags)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                PackageInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_getInstalledPackageInfo, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = PackageInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Sends the name, then the int flags. The stub reads them as
             * getPackageInfo(readString, readInt), and Java evaluates those two reads left to
             * right, which keeps the order matched.
             */
            public PackageInfo getPackageInfo(String packageName, int flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                PackageInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_getPackageInfo, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = PackageInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Returns the list rebuilt through ActivityInfo.CREATOR. The stub writes it with
             * writeTypedList, so null list elements keep their place as nulls.
             */
            public List<ActivityInfo> getActivities(String packageName, int flags)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<ActivityInfo> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_getActivities, data, reply, 0);
                    reply.readException();
                    _result = reply.createTypedArrayList(ActivityInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * String then int in, bare int out. The number is passed through without
             * interpretation on either side of the transaction.
             */
            public int getPluginVersion(String packageName, int flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_getPluginVersion, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Same layout as getPluginVersion under a different code. Only the transaction code
             * tells the stub which implementation method to run.
             */
            public int getPluginState(String packageName, int flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_getPluginState, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * The single string goes to the stub's deletePlugin case. A failure there comes back
             * through readException rather than a return value.
             */
            public void deletePlugin(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_deletePlugin, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * One string in, bare int out. No flags argument is sent, unlike getPluginState and
             * getPluginVersion.
             */
            public int getPluginFlags(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_getPluginFlags, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Two strings and an int, read by the stub in that order. The interface declares the
             * string parameters as pluginName and packageName while this method calls them
             * packageName and className, so they match by position only.
             */
            public int getPluginStatus(String packageName, String className, int flags)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(className);
                    data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_getPluginStatus, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * The int is sent after the name. The returned uid is a bare int read straight from
             * the reply.
             */
            public int getPluginUid(String packageName, int flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(flag);
                    mRemote.transact(Stub.TRANSACTION_getPluginUid, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * The reply Intent is optional: flag 0 returns null, and a nonzero flag rebuilds the
             * Intent through Intent.CREATOR.
             */
            public Intent getLaunchIntent(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Intent _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_getLaunchIntent, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = Intent.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * The flagged intent comes first, then resolvedType as a plain string that may be
             * null, then flags. The stub reads all three in that order, relying on Java's
             * left-to-right evaluation of data.readString() and data.readInt() in its argument
             * list.
             */
            public List<ResolveInfo> queryActivities(Intent intent, String resolvedType, int flags)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<ResolveInfo> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(resolvedType);
                    data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_queryActivities, data, reply, 0);
                    reply.readException();
                    _result = reply.createTypedArrayList(ResolveInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Same request layout as queryActivities but a single optional ResolveInfo comes back.
             * It is null when the stub writes flag 0.
             */
            public ResolveInfo resolveActivity(Intent intent, String resolvedType, int flags)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ResolveInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(resolvedType);
                    data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_resolveActivity, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = ResolveInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Only the flags int is sent. The list is rebuilt through ApplicationInfo.CREATOR, and
             * a null list written remotely stays null.
             */
            public List<ApplicationInfo> getInstalledApplications(int flags)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<ApplicationInfo> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_getInstalledApplications, data, reply, 0);
                    reply.readException();
                    _result = reply.createTypedArrayList(ApplicationInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Name then flags. The optional ApplicationInfo result follows the usual
             * flag-then-object layout.
             */
            public ApplicationInfo getApplicationInfo(String packageName, int flags)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ApplicationInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_getApplicationInfo, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = ApplicationInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * The ComponentName is flagged and written before the flags int. The stub must read
             * the flag and component first and only then call readInt for the flags, which its
             * argument list does.
             */
            public ActivityInfo getActivityInfo(ComponentName component, int flags)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ActivityInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (component != null) {
                        data.writeInt(1);
                        component.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_getActivityInfo, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = ActivityInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Two strings and no flags. The same layout as getReceiverInfo, told apart only by
             * code 7 versus 8.
             */
            public ActivityInfo getActivityInfoByName(String packageName, String className)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ActivityInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(className);
                    mRemote.transact(Stub.TRANSACTION_getActivityInfoByName, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = ActivityInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Returns an ActivityInfo, rebuilt through ActivityInfo.CREATOR when the stub's flag
             * is nonzero.
             */
            public ActivityInfo getReceiverInfo(String packageName, String className)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ActivityInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(className);
                    mRemote.transact(Stub.TRANSACTION_getReceiverInfo, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = ActivityInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Same layout as getActivityInfo, a flagged ComponentName then flags, under the
             * receiver code, so the stub calls getReceiverInfoByComponent.
             */
            public ActivityInfo getReceiverInfoByComponent(ComponentName component, int flags)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ActivityInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (component != null) {
                        data.writeInt(1);
                        component.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_getReceiverInfoByComponent, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = ActivityInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * The list of PackageInfo comes back through PackageInfo.CREATOR; a null list comes
             * back as null.
             */
            public List<PackageInfo> getInstalledPackages(int flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<PackageInfo> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_getInstalledPackages, data, reply, 0);
                    reply.readException();
                    _result = reply.createTypedArrayList(PackageInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * A filtered name list, sent with writeStringList and read with createStringArrayList
             * on this side.
             */
            public List<String> getPluginNames(int flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<String> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_getPluginNames, data, reply, 0);
                    reply.readException();
                    _result = reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * The index is sent unchecked. Whatever string the implementation returns, including
             * null, is what readString gives back.
             */
            public String getPluginName(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(index);
                    mRemote.transact(Stub.TRANSACTION_getPluginName, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Any nonzero int in the reply is read as true. The stub writes 1 for true and 0 for
             * false.
             */
            public boolean isPluginInstalled(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_isPluginInstalled, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Returns the remote binder, not this object, so writing a Proxy into a parcel
             * forwards the original remote Binder rather than a wrapper.
             */
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Uses code 1, the same value as IBinder.FIRST_CALL_TRANSACTION, the lowest code
             * available for interface calls. Only the token is sent.
             */
            public boolean isInitialized() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isInitialized, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Same request layout as resolveActivity, under its own code. The stub dispatches it
             * to resolveService, and a zero reply flag returns null.
             */
            public ResolveInfo resolveService(Intent intent, String resolvedType, int flags)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ResolveInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(resolvedType);
                    data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_resolveService, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = ResolveInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Flagged intent, resolvedType string, flags. The list comes back through
             * ResolveInfo.CREATOR, as for queryActivities.
             */
            public List<ResolveInfo> queryServices(Intent intent, String resolvedType, int flags)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<ResolveInfo> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(resolvedType);
                    data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_queryServices, data, reply, 0);
                    reply.readException();
                    _result = reply.createTypedArrayList(ResolveInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * The name string is the only argument. A missing provider comes back as flag 0 and so
             * as null.
             */
            public ProviderInfo getProviderByName(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ProviderInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    mRemote.transact(Stub.TRANSACTION_getProviderByName, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = ProviderInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Same layout as queryServices but under the receivers code, so results come from
             * queryReceivers on the implementation side.
             */
            public List<ResolveInfo> queryReceivers(Intent intent, String resolvedType, int flags)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<ResolveInfo> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(resolvedType);
                    data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_queryReceivers, data, reply, 0);
                    reply.readException();
                    _result = reply.createTypedArrayList(ResolveInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * The boolean comes back as 0 or 1 and is decoded with a nonzero test.
             */
            @Override
            public boolean isPluginLocked(String packageName)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_isPluginLocked, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Same exchange as isPluginLocked under the hidden code. One string in, one
             * int-encoded boolean out.
             */
            @Override
            public boolean isPluginHidden(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_isPluginHidden, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Same shape as isPluginHidden under its own code.
             */
            @Override
            public boolean isPluginSystem(String packageName)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_isPluginSystem, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * The callback crosses as its Binder through writeStrongBinder rather than being
             * parceled, so the other side receives a live reference it can call back on. The
             * boolean result is decoded with a nonzero test.
             */
            @Override
            public boolean registerCallback(PluginCallback callback)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // asBinder is called only on a non-null callback. A null one is written as a
                    // null binder, and the stub reads it back with readStrongBinder.
                    IBinder _callback = null;
                    if(callback!=null){
                        _callback = callback.asBinder();
                    }
                    _data.writeStrongBinder(_callback);
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Mirrors registerCallback under its own code. Only the callback's binder crosses, and
             * the stub rebuilds it with PluginCallback.CallbackStub.asInterface before calling
             * unregisterCallback.
             */
            @Override
            public boolean unregisterCallback(PluginCallback callback)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    IBinder _callback = null;
                    if(callback!=null){
                        _callback = callback.asBinder();
                    }
                    _data.writeStrongBinder(_callback);
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }


            /**
             * Name then flags. The optional PermissionGroupInfo comes back through
             * PermissionGroupInfo.CREATOR when its flag is nonzero.
             */
            public PermissionGroupInfo getPermissionGroupInfo(String name, int flags)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PermissionGroupInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_getPermissionGroupInfo, _data, _reply, 0);
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = PermissionGroupInfo.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * The flags int alone selects the result. The list is rebuilt through
             * PermissionGroupInfo.CREATOR and stays null if the stub wrote a null list.
             */
            public List<PermissionGroupInfo> getPermissionGroups(int flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<PermissionGroupInfo> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_getPermissionGroups, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(PermissionGroupInfo.CREATOR);

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Same request layout as getPermissionGroupInfo. The result is a single optional
             * PermissionInfo.
             */
            public PermissionInfo getPermissionInfo(String name, int flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PermissionInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_getPermissionInfo, _data, _reply, 0);
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = PermissionInfo.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * The group name and flags are sent, and a typed list of PermissionInfo is read back.
             */
            public List<PermissionInfo> getPermissionsInGroup(String name, int flags)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<PermissionInfo> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_getPermissionsInGroup, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(PermissionInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Sends a string then an int. The interface declares them as processName and uid while
             * this method calls them packageName and flags, so only their position matters on the
             * wire.
             */
            public List<ProviderInfo> getProviders(String packageName, int flags)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<ProviderInfo> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_getProviders, data, reply, 0);
                    reply.readException();
                    _result = reply.createTypedArrayList(ProviderInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Flagged intent, resolvedType, flags, as for the other query methods. The stub routes
             * the call to queryProviders.
             */
            public List<ResolveInfo> queryProviders(Intent intent, String resolvedType, int flags)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<ResolveInfo> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(resolvedType);
                    data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_queryProviders, data, reply, 0);
                    reply.readException();
                    _result = reply.createTypedArrayList(ResolveInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * A flagged ComponentName, then flags. The ProviderInfo result is null when the stub
             * writes flag 0.
             */
            public ProviderInfo getProviderInfo(ComponentName component, int flags)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ProviderInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (component != null) {
                        data.writeInt(1);
                        component.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_getProviderInfo, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = ProviderInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * String then int. The stub reads them as resolveProvider(readString, readInt),
             * keeping processName first and uid second.
             */
            public ProviderInfo resolveProvider(String processName, int uid)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ProviderInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(processName);
                    data.writeInt(uid);
                    mRemote.transact(Stub.TRANSACTION_resolveProvider, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = ProviderInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Two package names in order; swapping them here swaps them for the implementation.
             * The int result is returned unchanged.
             */
            public int checkSignatures(String packageName1, String packageName2)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName1);
                    data.writeString(packageName2);
                    mRemote.transact(Stub.TRANSACTION_checkSignatures, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * The reply holds the exception header, a flag and the ActivityInfo result, then a
             * second flag and the Bundle. For example, a non-null states and a null result arrive
             * as 0, 1, bundle data; this returns null and still refreshes states.
             */
            public ActivityInfo transactActivity(ActivityInfo who, Bundle states)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ActivityInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (who != null) {
                        data.writeInt(1);
                        who.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (states != null) {
                        data.writeInt(1);
                        states.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_transactActivity, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = ActivityInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                    // the remote side sends the bundle back after it may have changed it
                    if (0 != reply.readInt()) {
                        states.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Same exchange as startPluginService but under the startService code. The Intent is
             * written back into service when the stub's second flag is nonzero.
             */
            public ServiceInfo startService(Intent service) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ServiceInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (service != null) {
                        data.writeInt(1);
                        service.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_startService, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = ServiceInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                    // This second flag follows the ServiceInfo on the reply. It is zero exactly
                    // when the caller passed null, because the stub then has no Intent to write
                    // back.
                    if (0 != reply.readInt()) {
                        service.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * One flagged ServiceInfo in, one optional ServiceInfo out. The argument is not
             * written back, so the caller's info is left as it was.
             */
            public ServiceInfo lookupService(ServiceInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ServiceInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_lookupService, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = ServiceInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Same layout as lookupService under its own code, so the stub calls
             * resolveServiceInfo instead.
             */
            public ServiceInfo resolveServiceInfo(ServiceInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ServiceInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_resolveServiceInfo, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = ServiceInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * The index is sent as a bare int with no range check on this side. A zero reply flag
             * returns null.
             */
            public ServiceInfo getServiceAt(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ServiceInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(index);
                    mRemote.transact(Stub.TRANSACTION_getServiceAt, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = ServiceInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Only the token is sent, and the answer comes back as a 0 or 1 int.
             */
            @Override
            public boolean isRunning() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isRunning, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * One flagged ServiceInfo in, one optional ServiceInfo out, under the findService
             * code.
             */
            @Override
            public ServiceInfo findService(ServiceInfo sourceInfo)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ServiceInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (sourceInfo != null) {
                        data.writeInt(1);
                        sourceInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_findService, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = ServiceInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * The intent is flagged, so a null intent reaches findActivityForIntent as null. The
             * ActivityInfo result follows the usual flag layout.
             */
            @Override
            public ActivityInfo findActivityForIntent(Intent intent)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ActivityInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_findActivityForIntent, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = ActivityInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Two flagged ComponentNames, source before destination. The stub reads them in that
             * order before calling findActivityForComponents.
             */
            @Override
            public ActivityInfo findActivityForComponents(
                    ComponentName componentName, ComponentName destComponentName)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ActivityInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (componentName != null) {
                        data.writeInt(1);
                        componentName.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (destComponentName != null) {
                        data.writeInt(1);
                        destComponentName.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_findActivityForComponents, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = ActivityInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Two flagged ProviderInfo values, sourceInfo first, rebuilt by the stub through
             * ProviderInfo.CREATOR. One optional ProviderInfo comes back.
             */
            @Override
            public ProviderInfo resolveProviderPair(ProviderInfo sourceInfo,
                    ProviderInfo destInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ProviderInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (sourceInfo != null) {
                        data.writeInt(1);
                        sourceInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (destInfo != null) {
                        data.writeInt(1);
                        destInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_resolveProviderPair, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = ProviderInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * The ServiceInfo counterpart of resolveProviderPair, with the same two-flag request
             * and single optional result.
             */
            @Override
            public ServiceInfo resolveServicePair(ServiceInfo sourceInfo,
                    ServiceInfo destInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ServiceInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (sourceInfo != null) {
                        data.writeInt(1);
                        sourceInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (destInfo != null) {
                        data.writeInt(1);
                        destInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_resolveServicePair, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = ServiceInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * The name is written before the observer's binder, matching the stub's readString
             * then readStrongBinder. A null observer is sent as a null binder.
             */
            @Override
            public void registerObserver(String packageName, PluginObserver observer)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeStrongBinder(observer!=null?observer.asBinder():null);
                    mRemote.transact(Stub.TRANSACTION_registerObserver, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Mirrors registerObserver under its own code. The stub converts the binder with
             * ObserverStub.asInterface before calling unregisterObserver.
             */
            @Override
            public void unregisterObserver(String packageName, PluginObserver observer)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeStrongBinder(observer!=null?observer.asBinder():null);
                    mRemote.transact(Stub.TRANSACTION_unregisterObserver, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Order is permission name, then pid, then uid. The server passes them to
             * checkPermission in that order.
             */
            @Override
            public int checkPermission(String permission, int pid, int uid) throws RemoteException {
                // The permission check's int result is read without interpretation and returned to
                // the caller as is.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(permission);
                    _data.writeInt(pid);
                    _data.writeInt(uid);
                    mRemote.transact(Stub.TRANSACTION_checkPermission, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * A flagged ComponentName, then flags, and an optional ServiceInfo back. The layout
             * matches getActivityInfo and getProviderInfo, told apart only by code.
             */
            public ServiceInfo getServiceInfo(ComponentName component, int flags)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ServiceInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (component != null) {
                        data.writeInt(1);
                        component.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_getServiceInfo, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = ServiceInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }

        /**
         * Written first in every request and checked by enforceInterface in every stub case. It is
         * also the key asInterface uses to find a local implementation, so Proxy and Stub must
         * agree on it exactly.
         */
        private static final String DESCRIPTOR = "com.talvalia.sandbox.pm.IPluginManager";
        /**
         * The codes here run from 1 to 78 without gaps or repeats, one per interface method. The
         * Proxy sends a constant and onTransact switches on the same one, so changing a value on
         * one side only would route calls to a different method with a mismatched parcel layout.
         */
        private static final int TRANSACTION_checkPermission = 26;
        private static final int TRANSACTION_checkSignatures = 38;
        private static final int TRANSACTION_clearPluginData = 72;
        private static final int TRANSACTION_deletePlugin = 35;
        private static final int TRANSACTION_findActivityForComponents = 42;
        private static final int TRANSACTION_findActivityForIntent = 41;
        private static final int TRANSACTION_findService = 45;
        private static final int TRANSACTION_forwardActivity = 69;
        private static final int TRANSACTION_freezePlugin = 73;
        private static final int TRANSACTION_getActivities = 36;
        private static final int TRANSACTION_getActivityInfo = 6;
        private static final int TRANSACTION_getActivityInfoByName = 7;
        private static final int TRANSACTION_getAllPluginNames = 78;
        private static final int TRANSACTION_getApplicationInfo = 30;
        private static final int TRANSACTION_getHomeActivity = 39;
        private static final int TRANSACTION_getInstalledApplications = 21;
        private static final int TRANSACTION_getInstalledPackageInfo = 4;
        private static final int TRANSACTION_getInstalledPackages = 20;
        private static final int TRANSACTION_getIntentFilters = 37;
        private static final int TRANSACTION_getLaunchIntent = 13;
        private static final int TRANSACTION_getPackageInfo = 3;
        private static final int TRANSACTION_getPermissionGroupInfo = 24;
        private static final int TRANSACTION_getPermissionGroups = 25;
        private static final int TRANSACTION_getPermissionInfo = 22;
        private static final int TRANSACTION_getPermissionsInGroup = 23;
        private static final int TRANSACTION_getPluginDirectory = 71;
        private static final int TRANSACTION_getPluginCount = 70;
        private static final int TRANSACTION_getPluginFlags = 34;
        private static final int TRANSACTION_getPluginName = 55;
        private static final int TRANSACTION_getPluginNames = 54;
        private static final int TRANSACTION_getPluginState = 33;
        private static final int TRANSACTION_getPluginStatus = 51;
        private static final int TRANSACTION_getPluginUid = 31;
        private static final int TRANSACTION_getPluginVersion = 32;
        private static final int TRANSACTION_getProviderByName = 53;
        private static final int TRANSACTION_getProviderInfo = 11;
        private static final int TRANSACTION_getProviders = 12;
        private static final int TRANSACTION_getReceiverInfo = 8;
        private static final int TRANSACTION_getReceiverInfoByComponent = 9;
        private static final int TRANSACTION_getServiceAt = 50;
        private static final int TRANSACTION_getServiceInfo = 10;
        /**
         * Lowest code in the table; matches IBinder.FIRST_CALL_TRANSACTION. Codes below that value
         * are not available for interface calls.
         */
        private static final int TRANSACTION_isInitialized = 1;
        private static final int TRANSACTION_isPluginEnabled = 52;
        private static final int TRANSACTION_isPluginHidden = 57;
        private static final int TRANSACTION_isPluginInstalled = 5;
        private static final int TRANSACTION_isPluginLocked = 56;
        private static final int TRANSACTION_isPluginSystem = 58;
        private static final int TRANSACTION_isRunning = 2;
        private static final int TRANSACTION_killPlugin = 76;
        private static final int TRANSACTION_lookupService = 47;
        private static final int TRANSACTION_queryActivities = 15;
        private static final int TRANSACTION_queryProviders = 19;
        private static final int TRANSACTION_queryReceivers = 16;
        private static final int TRANSACTION_queryServices = 18;
        private static final int TRANSACTION_registerCallback = 59;
        private static final int TRANSACTION_registerObserver = 28;
        private static final int TRANSACTION_removeActivity = 63;
        private static final int TRANSACTION_replaceActivity = 62;
        private static final int TRANSACTION_replaceProvider = 67;
        private static final int TRANSACTION_replaceService = 65;
        private static final int TRANSACTION_resolveActivity = 14;
        private static final int TRANSACTION_resolveProvider = 27;
        private static final int TRANSACTION_resolveProviderPair = 44;
        private static final int TRANSACTION_resolveService = 17;
        private static final int TRANSACTION_resolveServiceInfo = 48;
        private static final int TRANSACTION_resolveServicePair = 43;
        private static final int TRANSACTION_sendPluginMessage = 77;
        private static final int TRANSACTION_setComponentState = 68;
        private static final int TRANSACTION_setPluginState = 74;
        private static final int TRANSACTION_startPluginService = 49;
        private static final int TRANSACTION_startService = 46;
        private static final int TRANSACTION_swapActivities = 61;
        private static final int TRANSACTION_transactActivity = 40;
        private static final int TRANSACTION_unfreezePlugin = 75;
        private static final int TRANSACTION_unregisterCallback = 60;
        private static final int TRANSACTION_unregisterObserver = 29;
        private static final int TRANSACTION_moveActivity = 64;
        private static final int TRANSACTION_moveService = 66;

        /**
         * attachInterface records this object and DESCRIPTOR, so queryLocalInterface on this
         * binder returns it. Without it, asInterface would wrap even an in-process Stub in a Proxy
         * and route every call through parcels.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is a PluginManager is returned
         * directly, so in-process calls skip the Proxy and its parcels entirely. Any other binder
         * is wrapped in a new Proxy.
         */
        public static PluginManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps a local object registered under this descriptor but of
            // another type from being cast. Such an object falls through to a Proxy instead.
            if (iin != null && iin instanceof PluginManager) {
                return (PluginManager) iin;
            }
            return new Proxy(obj);
        }

        /**
         * Stub is its own Binder, so it returns itself; the Proxy's asBinder returns the remote
         * binder instead.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Server half of the protocol. Each case calls enforceInterface, reads arguments in the
         * Proxy's write order, calls the abstract method, writes the exception header and then the
         * result.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String descriptor = DESCRIPTOR;
            boolean result = true;
            switch (code) {
                // Answers the descriptor query with DESCRIPTOR without checking a token, because
                // this request is built by Binder itself rather than by a Proxy.
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    break;
                case TRANSACTION_getHomeActivity:
                    // Consumes and checks the token the Proxy wrote first, so later reads start at
                    // the first argument. A parcel built for another descriptor is rejected before
                    // any implementation code runs.
                    data.enforceInterface(descriptor);
                    ActivityInfo _result = getHomeActivity();
                    // Written only after the call returns. If getHomeActivity throws, the header
                    // is never written, and the exception leaves onTransact instead.
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value. Every
                        // reply-side writeToParcel in this switch passes it, while request-side
                        // writes pass 0.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_isInitialized:
                    data.enforceInterface(descriptor);
                    boolean _result1 = isInitialized();
                    reply.writeNoException();
                    // Encodes true as 1 and false as 0, which the Proxy decodes with a nonzero
                    // test.
                    reply.writeInt(_result1 ? 1 : 0);
                    break;
                case TRANSACTION_isRunning:
                    data.enforceInterface(descriptor);
                    boolean _result2 = isRunning();
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    break;
                case TRANSACTION_getPackageInfo:
                    data.enforceInterface(descriptor);
                    // Java evaluates data.readString() before data.readInt(), matching the Proxy's
                    // write order of name then flags.
                    PackageInfo _result3 = getPackageInfo(data.readString(), data.readInt());
                    reply.writeNoException();
                    if (_result3 != null) {
                        reply.writeInt(1);
                        _result3.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_getInstalledPackageInfo:
                    data.enforceInterface(descriptor);
                    // Same layout as getPackageInfo. Only the distinct code sends it here rather
                    // than to getPackageInfo.
                    PackageInfo _result4 = getInstalledPackageInfo(data.readString(), data.readInt());
                    reply.writeNoException();
                    if (_result4 != null) {
                        reply.writeInt(1);
                        _result4.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_isPluginInstalled:
                    data.enforceInterface(descriptor);
                    // The single string is read inline; a null name written by the Proxy arrives
                    // as null.
                    boolean _result5 = isPluginInstalled(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result5 ? 1 : 0);
                    break;
                case TRANSACTION_getActivityInfo:
                    data.enforceInterface(descriptor);
                    ComponentName _arg0;
                    // The flag decides whether a ComponentName follows. The flags int is read only
                    // afterwards, inside the call's argument list.
                    if (0 != data.readInt()) {
                        _arg0 = ComponentName.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    ActivityInfo _result6 = getActivityInfo(_arg0, data.readInt());
                    reply.writeNoException();
                    if (_result6 != null) {
                        reply.writeInt(1);
                        _result6.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_getActivityInfoByName:
                    data.enforceInterface(descriptor);
                    // Both strings are read inline in argument order, package name first and class
                    // name second.
                    ActivityInfo _result7 = getActivityInfoByName(data.readString(), data.readString());
                    reply.writeNoException();
                    if (_result7 != null) {
                        reply.writeInt(1);
                        _result7.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_getReceiverInfo:
                    data.enforceInterface(descriptor);
                    // Same two-string layout as getActivityInfoByName, with a different
                    // implementation method behind it.
                    ActivityInfo _result8 = getReceiverInfo(data.readString(), data.readString());
                    reply.writeNoException();
                    if (_result8 != null) {
                        reply.writeInt(1);
                        _result8.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_getReceiverInfoByComponent:
                    data.enforceInterface(descriptor);
                    ComponentName _arg0_1;
                    // Each case declares its own local, such as _arg0_1, because all cases share
                    // one switch scope in which names cannot be redeclared.
                    if (0 != data.readInt()) {
                        _arg0_1 = ComponentName.CREATOR.createFromParcel(data);
                    } else {
                        _arg0_1 = null;
                    }
                    ActivityInfo _result9 = getReceiverInfoByComponent(_arg0_1, data.readInt());
                    reply.writeNoException();
                    if (_result9 != null) {
                        reply.writeInt(1);
                        _result9.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_getServiceInfo:
                    data.enforceInterface(descriptor);
                    ComponentName _arg0_2;
                    // The ComponentName is rebuilt before the flags int is read, matching
                    // getServiceInfo's Proxy, which writes the component first.
                    if (0 != data.readInt()) {
                        _arg0_2 = ComponentName.CREATOR.createFromParcel(data);
                    } else {
                        _arg0_2 = null;
                    }
                    ServiceInfo _result10 = getServiceInfo(_arg0_2, data.readInt());
                    reply.writeNoException();
                    if (_result10 != null) {
                        reply.writeInt(1);
                        _result10.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_getProviderInfo:
                    data.enforceInterface(descriptor);
                    ComponentName _arg0_3;
                    // A zero flag gives a null component, which the implementation receives as is.
                    if (0 != data.readInt()) {
                        _arg0_3 = ComponentName.CREATOR.createFromParcel(data);
                    } else {
                        _arg0_3 = null;
                    }
                    ProviderInfo _result11 = getProviderInfo(_arg0_3, data.readInt());
                    reply.writeNoException();
                    if (_result11 != null) {
                        reply.writeInt(1);
                        _result11.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_getProviders:
                    data.enforceInterface(descriptor);
                    // Name then int are read inline, in that order, matching the Proxy's
                    // getProviders writes.
                    List<ProviderInfo> _result12 = getProviders(data.readString(), data.readInt());
                    reply.writeNoException();
                    // Writes the length and then each element behind a presence flag, or -1 for a
                    // null list. The Proxy reverses this with createTypedArrayList and
                    // ProviderInfo.CREATOR.
                    reply.writeTypedList(_result12);
                    break;
                case TRANSACTION_getLaunchIntent:
                    data.enforceInterface(descriptor);
                    // Returns a flagged Intent. A null launch intent becomes flag 0 and reaches
                    // the caller as null.
                    Intent _result13 = getLaunchIntent(data.readString());
                    reply.writeNoException();
                    if (_result13 != null) {
                        reply.writeInt(1);
                        _result13.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_resolveActivity:
                    data.enforceInterface(descriptor);
                    Intent _arg0_4;
                    // The intent flag and the intent come first; resolvedType and flags are then
                    // read in the call's argument list.
                    if (0 != data.readInt()) {
                        _arg0_4 = Intent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0_4 = null;
                    }
                    ResolveInfo _result14 = resolveActivity(_arg0_4, data.readString(),
                            data.readInt());
                    reply.writeNoException();
                    if (_result14 != null) {
                        reply.writeInt(1);
                        _result14.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_queryActivities:
                    data.enforceInterface(descriptor);
                    Intent _arg0_5;
                    if (0 != data.readInt()) {
                        _arg0_5 = Intent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0_5 = null;
                    }
                    // Three reads in Proxy order: flagged intent, resolvedType, flags. The line
                    // break inside data.readInt() changes nothing.
                    List<ResolveInfo> _result15 = queryActivities(_arg0_5, data.readString(), data
                            .readInt());
                    reply.writeNoException();
                    reply.writeTypedList(_result15);
                    break;
                case TRANSACTION_queryReceivers:
                    data.enforceInterface(descriptor);
                    Intent _arg0_6;
                    if (0 != data.readInt()) {
                        _arg0_6 = Intent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0_6 = null;
                    }
                    // Same argument reading as queryActivities. The list is written with
                    // writeTypedList for the Proxy's createTypedArrayList.
                    List<ResolveInfo> _result16 = queryReceivers(_arg0_6, data.readString(), data
                            .readInt());
                    reply.writeNoException();
                    reply.writeTypedList(_result16);
                    break;
                case TRANSACTION_resolveService:
                    data.enforceInterface(descriptor);
                    Intent _arg0_7;
                    if (0 != data.readInt()) {
                        _arg0_7 = Intent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0_7 = null;
                    }
                    // A single optional ResolveInfo goes back behind a presence flag.
                    ResolveInfo _result17 = resolveService(_arg0_7, data.readString(),
                            data.readInt());
                    reply.writeNoException();
                    if (_result17 != null) {
                        reply.writeInt(1);
                        _result17.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_queryServices:
                    data.enforceInterface(descriptor);
                    Intent _arg0_8;
                    if (0 != data.readInt()) {
                        _arg0_8 = Intent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0_8 = null;
                    }
                    // Same layout as the other query cases. A null list from queryServices reaches
                    // the Proxy as null.
                    List<ResolveInfo> _result18 = queryServices(_arg0_8, data.readString(), data
                            .readInt());
                    reply.writeNoException();
                    reply.writeTypedList(_result18);
                    break;
                case TRANSACTION_queryProviders:
                    data.enforceInterface(descriptor);
                    Intent _arg0_9;
                    if (0 != data.readInt()) {
                        _arg0_9 = Intent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0_9 = null;
                    }
                    // Mirrors queryServices under the providers code.
                    List<ResolveInfo> _result19 = queryProviders(_arg0_9, data.readString(), data
                            .readInt());
                    reply.writeNoException();
                    reply.writeTypedList(_result19);
                    break;
                case TRANSACTION_getInstalledPackages:
                    data.enforceInterface(descriptor);
                    // The flags int is the only argument, and the list is written as a typed list.
                    List<PackageInfo> _result20 = getInstalledPackages(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(_result20);
                    break;
                case TRANSACTION_getInstalledApplications:
                    data.enforceInterface(descriptor);
                    // Same pattern as getInstalledPackages, with ApplicationInfo elements.
                    List<ApplicationInfo> _result21 = getInstalledApplications(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(_result21);
                    break;
                case TRANSACTION_getPermissionInfo:
                    data.enforceInterface(descriptor);
                    // Name then flags. The optional PermissionInfo follows behind a flag.
                    PermissionInfo _result22 = getPermissionInfo(data.readString(), data.readInt());
                    reply.writeNoException();
                    if (_result22 != null) {
                        reply.writeInt(1);
                        _result22.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_getPermissionsInGroup:
                    data.enforceInterface(descriptor);
                    // The string and int are read in argument order, and the list is returned as a
                    // typed list.
                    List<PermissionInfo> _result23 = getPermissionsInGroup(data.readString(), data
                            .readInt());
                    reply.writeNoException();
                    reply.writeTypedList(_result23);
                    break;
                case TRANSACTION_getPermissionGroupInfo:
                    data.enforceInterface(descriptor);
                    // The reads stay in argument order even across the line break.
                    PermissionGroupInfo _result24 = getPermissionGroupInfo(data.readString(), data
                            .readInt());
                    reply.writeNoException();
                    if (_result24 != null) {
                        reply.writeInt(1);
                        _result24.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_getPermissionGroups:
                    data.enforceInterface(descriptor);
                    // Only the flags int is read before the call.
                    List<PermissionGroupInfo> _result25 = getPermissionGroups(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(_result25);
                    break;
                case TRANSACTION_checkPermission:
                    data.enforceInterface(descriptor);
                    // The int result is written back unchanged, with no interpretation on this
                    // side.
                    int _result26 = checkPermission(data.readString(), data.readInt(), data
                            .readInt());
                    reply.writeNoException();
                    reply.writeInt(_result26);
                    break;
                case TRANSACTION_resolveProvider:
                    data.enforceInterface(descriptor);
                    // String then int, matching the Proxy's processName and uid writes.
                    ProviderInfo _result27 = resolveProvider(data.readString(), data.readInt());
                    reply.writeNoException();
                    if (_result27 != null) {
                        reply.writeInt(1);
                        _result27.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_registerObserver:
                    data.enforceInterface(descriptor);
                    // The name string is read before the binder, in the order the Proxy wrote
                    // them. ObserverStub.asInterface turns the binder into a PluginObserver, which
                    // the implementation can call back on.
                    String _arg0_i = data.readString();
                    IBinder ibinder = data.readStrongBinder();
                    PluginObserver observer = com.talvalia.sandbox.pm.PluginObserver.ObserverStub.asInterface(ibinder);
                    registerObserver(_arg0_i, observer);
                    reply.writeNoException();
                    break;
                case TRANSACTION_unregisterObserver:
                    data.enforceInterface(descriptor);
                    String _arg0_j = data.readString();
                    // Same reads as registerObserver, handed to unregisterObserver.
                    IBinder ibinder2 = data.readStrongBinder();
                    PluginObserver observer2 = com.talvalia.sandbox.pm.PluginObserver.ObserverStub.asInterface(ibinder2);
                    unregisterObserver(_arg0_j, observer2);
                    reply.writeNoException();
                    break;
                case TRANSACTION_getApplicationInfo:
                    data.enforceInterface(descriptor);
                    // Name then flags. The optional ApplicationInfo goes back behind a flag.
                    ApplicationInfo _result29 = getApplicationInfo(data.readString(), data.readInt());
                    reply.writeNoException();
                    if (_result29 != null) {
                        reply.writeInt(1);
                        _result29.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_getPluginUid:
                    data.enforceInterface(descriptor);
                    // Both arguments are read inline, and the returned int is written as is.
                    int _result30 = getPluginUid(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result30);
                    break;
                case TRANSACTION_getPluginVersion:
                    data.enforceInterface(descriptor);
                    // Same layout as getPluginUid under its own code.
                    int _result31 = getPluginVersion(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result31);
                    break;
                case TRANSACTION_getPluginState:
                    data.enforceInterface(descriptor);
                    // Same layout again, calling getPluginState.
                    int _result32 = getPluginState(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result32);
                    break;
                case TRANSACTION_getPluginFlags:
                    data.enforceInterface(descriptor);
                    // Only one string is read, matching the Proxy, which sends no flags for this
                    // call.
                    int _result33 = getPluginFlags(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result33);
                    break;
                case TRANSACTION_deletePlugin:
                    data.enforceInterface(descriptor);
                    // Nothing but the exception header follows the call.
                    deletePlugin(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_getActivities:
                    data.enforceInterface(descriptor);
                    // Name then flags, with the result written as a typed list.
                    List<ActivityInfo> _result34 = getActivities(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(_result34);
                    break;
                case TRANSACTION_getIntentFilters:
                    data.enforceInterface(descriptor);
                    ActivityInfo _arg0_12;
                    // The same presence-flag convention, written as a nonzero test on the left.
                    if (data.readInt() != 0) {
                        _arg0_12 = ActivityInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0_12 = null;
                    }
                    List<IntentFilter> _result35 = getIntentFilters(_arg0_12);
                    reply.writeNoException();
                    reply.writeTypedList(_result35);
                    break;
                case TRANSACTION_checkSignatures:
                    data.enforceInterface(descriptor);
                    // Both package names are read inline in order, and the int result is written
                    // unchanged.
                    int _result36 = checkSignatures(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result36);
                    break;
                // Reads a flagged ActivityInfo and then a flagged Bundle. After the call, the
                // Bundle object in _arg1 is written back after the result, so the implementation's
                // changes reach the caller.
                case TRANSACTION_transactActivity:
                    data.enforceInterface(descriptor);
                    ActivityInfo _arg0_13;
                    if (data.readInt() != 0) {
                        _arg0_13 = ActivityInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0_13 = null;
                    }
                    Bundle _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    ActivityInfo _result38 = transactActivity(_arg0_13, _arg1);
                    reply.writeNoException();
                    if (_result38 != null) {
                        reply.writeInt(1);
                        _result38.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    // Writes 0 when the caller sent no Bundle, which makes the Proxy skip
                    // readFromParcel.
                    if (_arg1 != null) {
                        reply.writeInt(1);
                        _arg1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_findActivityForIntent:
                    data.enforceInterface(descriptor);
                    Intent _arg0_14;
                    if (data.readInt() != 0) {
                        _arg0_14 = Intent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0_14 = null;
                    }
                    // The intent is optional. A null intent is passed through to
                    // findActivityForIntent.
                    ActivityInfo _result39 = findActivityForIntent(_arg0_14);
                    reply.writeNoException();
                    if (_result39 != null) {
                        reply.writeInt(1);
                        _result39.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_findActivityForComponents:
                    data.enforceInterface(descriptor);
                    ComponentName _arg0_15;
                    // Two flagged components in source, destination order, each read only if its
                    // flag is nonzero.
                    if (data.readInt() != 0) {
                        _arg0_15 = ComponentName.CREATOR.createFromParcel(data);
                    } else {
                        _arg0_15 = null;
                    }
                    ComponentName _arg1_2;
                    if (data.readInt() != 0) {
                        _arg1_2 = ComponentName.CREATOR.createFromParcel(data);
                    } else {
                        _arg1_2 = null;
                    }
                    ActivityInfo _result40 = findActivityForComponents(_arg0_15, _arg1_2);
                    reply.writeNoException();
                    if (_result40 != null) {
                        reply.writeInt(1);
                        _result40.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_resolveServicePair:
                    data.enforceInterface(descriptor);
                    ServiceInfo _arg0_16;
                    // Both ServiceInfo values are rebuilt before the call, first argument first.
                    if (data.readInt() != 0) {
                        _arg0_16 = ServiceInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0_16 = null;
                    }
                    ServiceInfo _arg1_3;
                    if (data.readInt() != 0) {
                        _arg1_3 = ServiceInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg1_3 = null;
                    }
                    ServiceInfo _result41 = resolveServicePair(_arg0_16, _arg1_3);
                    reply.writeNoException();
                    if (_result41 != null) {
                        reply.writeInt(1);
                        _result41.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_resolveProviderPair:
                    data.enforceInterface(descriptor);
                    ProviderInfo _arg0_17;
                    // Same two-flag pattern with ProviderInfo.CREATOR.
                    if (data.readInt() != 0) {
                        _arg0_17 = ProviderInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0_17 = null;
                    }
                    ProviderInfo _arg1_4;
                    if (data.readInt() != 0) {
                        _arg1_4 = ProviderInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg1_4 = null;
                    }
                    ProviderInfo _result42 = resolveProviderPair(_arg0_17, _arg1_4);
                    reply.writeNoException();
                    if (_result42 != null) {
                        reply.writeInt(1);
                        _result42.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_findService:
                    data.enforceInterface(descriptor);
                    ServiceInfo _arg0_18;
                    // One flagged ServiceInfo in, one flagged ServiceInfo out.
                    if (data.readInt() != 0) {
                        _arg0_18 = ServiceInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0_18 = null;
                    }
                    ServiceInfo _result43 = findService(_arg0_18);
                    reply.writeNoException();
                    if (_result43 != null) {
                        reply.writeInt(1);
                        _result43.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_startService:
                    data.enforceInterface(descriptor);
                    Intent _arg0_19;
                    if (data.readInt() != 0) {
                        _arg0_19 = Intent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0_19 = null;
                    }
                    // The Intent in _arg0_19 is kept so it can be written back after the result
                    // for the Proxy's second read.
                    ServiceInfo _result44 = startService(_arg0_19);
                    reply.writeNoException();
                    if (_result44 != null) {
                        reply.writeInt(1);
                        _result44.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    // Follows the ServiceInfo result, matching the Proxy, which reads the result
                    // before this flag.
                    if (_arg0_19 != null) {
                        reply.writeInt(1);
                        _arg0_19.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_lookupService:
                    data.enforceInterface(descriptor);
                    ServiceInfo _arg0_20;
                    if (data.readInt() != 0) {
                        _arg0_20 = ServiceInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0_20 = null;
                    }
                    // The argument is not echoed back, unlike startService, so the reply ends
                    // after the result.
                    ServiceInfo _result45 = lookupService(_arg0_20);
                    reply.writeNoException();
                    if (_result45 != null) {
                        reply.writeInt(1);
                        _result45.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_resolveServiceInfo:
                    data.enforceInterface(descriptor);
                    ServiceInfo _arg0_10;
                    if (data.readInt() != 0) {
                        _arg0_10 = ServiceInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0_10 = null;
                    }
                    // Same handling as lookupService, calling resolveServiceInfo.
                    ServiceInfo _result46 = resolveServiceInfo(_arg0_10);
                    reply.writeNoException();
                    if (_result46 != null) {
                        reply.writeInt(1);
                        _result46.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_startPluginService:
                    data.enforceInterface(descriptor);
                    Intent _arg0_11;
                    if (data.readInt() != 0) {
                        _arg0_11 = Intent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0_11 = null;
                    }
                    // The Intent is written back after the ServiceInfo, as in the startService
                    // case.
                    ServiceInfo _result47 = startPluginService(_arg0_11);
                    reply.writeNoException();
                    if (_result47 != null) {
                        reply.writeInt(1);
                        _result47.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    // Flag 0 for a null Intent lets the Proxy skip readFromParcel on a null
                    // reference.
                    if (_arg0_11 != null) {
                        reply.writeInt(1);
                        _arg0_11.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_getServiceAt:
                    data.enforceInterface(descriptor);
                    // The index int is passed through, and the result is flagged.
                    ServiceInfo _result48 = getServiceAt(data.readInt());
                    reply.writeNoException();
                    if (_result48 != null) {
                        reply.writeInt(1);
                        _result48.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_getPluginStatus:
                    data.enforceInterface(descriptor);
                    // Reads two strings and an int in the Proxy's write order.
                    int _result49 = getPluginStatus(data.readString(), data.readString(), data
                            .readInt());
                    reply.writeNoException();
                    reply.writeInt(_result49);
                    break;
                case TRANSACTION_isPluginEnabled:
                    data.enforceInterface(descriptor);
                    // The result is encoded as 1 or 0 for the Proxy's nonzero test.
                    boolean _result50 = isPluginEnabled(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result50 ? 1 : 0);
                    break;
                case TRANSACTION_getProviderByName:
                    data.enforceInterface(descriptor);
                    // The optional ProviderInfo is written behind its presence flag.
                    ProviderInfo _result51 = getProviderByName(data.readString());
                    reply.writeNoException();
                    if (_result51 != null) {
                        reply.writeInt(1);
                        _result51.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_getPluginNames:
                    data.enforceInterface(descriptor);
                    List<String> _result52 = getPluginNames(data.readInt());
                    reply.writeNoException();
                    // writeStringList pairs with the Proxy's createStringArrayList, and a null
                    // list crosses as null.
                    reply.writeStringList(_result52);
                    break;
                case TRANSACTION_getPluginName:
                    data.enforceInterface(descriptor);
                    // Reads the index. A null name from the implementation crosses as a null
                    // string.
                    String _result60 = getPluginName(data.readInt());
                    reply.writeNoException();
                    reply.writeString(_result60);
                    break;
                case TRANSACTION_getPluginCount:
                    data.enforceInterface(descriptor);
                    // No arguments follow the token.
                    int _result53 = getPluginCount();
                    reply.writeNoException();
                    reply.writeInt(_result53);
                    break;
                case TRANSACTION_getPluginDirectory:
                    data.enforceInterface(descriptor);
                    // A null directory crosses as a null string.
                    String _result54 = getPluginDirectory();
                    reply.writeNoException();
                    reply.writeString(_result54);
                    break;
                case TRANSACTION_isPluginLocked:
                    data.enforceInterface(descriptor);
                    // Boolean result as 1 or 0.
                    boolean _result55 = isPluginLocked(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result55 ? 1 : 0);
                    break;
                case TRANSACTION_isPluginHidden:
                    data.enforceInterface(descriptor);
                    // Same encoding as isPluginLocked.
                    boolean _result56 = isPluginHidden(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result56 ? 1 : 0);
                    break;
                case TRANSACTION_isPluginSystem:
                    data.enforceInterface(descriptor);
                    // Same encoding again for the system query.
                    boolean _result57 = isPluginSystem(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result57 ? 1 : 0);
                    break;
                case TRANSACTION_registerCallback:
                    data.enforceInterface(descriptor);
                    IBinder binder = data.readStrongBinder();
                    // This wraps the binder through PluginCallback.CallbackStub.asInterface, so
                    // an in-process callback is used directly and a remote one is proxied.
                    PluginCallback callback = PluginCallback.CallbackStub.asInterface(binder);
                    boolean _result58 = registerCallback(callback);
                    reply.writeNoException();
                    reply.writeInt(_result58 ? 1 : 0);
                    break;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(descriptor);
                    IBinder _binder = data.readStrongBinder();
                    // Converted the same way as in registerCallback, then handed to
                    // unregisterCallback.
                    PluginCallback unregistercallback = PluginCallback.CallbackStub.asInterface(_binder);
                    boolean _result59 = unregisterCallback(unregistercallback);
                    reply.writeNoException();
                    reply.writeInt(_result59 ? 1 : 0);
                    break;

                case TRANSACTION_swapActivities:
                    data.enforceInterface(descriptor);
                    ActivityInfo swap1;
                    // Reads the hostRequest flag and object first, then request, matching the
                    // Proxy's write order.
                    if(data.readInt()!=0){
                        swap1 = ActivityInfo.CREATOR.createFromParcel(data);
                    } else{
                        swap1=null;
                    }
                    ActivityInfo swap2;
                    if(data.readInt()!=0){
                        swap2 = ActivityInfo.CREATOR.createFromParcel(data);
                    } else{
                        swap2 = null;
                    }
                    // No value follows the header, matching the Proxy, which calls only
                    // readException.
                    swapActivities(swap1, swap2);
                    reply.writeNoException();
                    break;
                case TRANSACTION_replaceActivity:
                    data.enforceInterface(descriptor);
                    ActivityInfo old;
                    // The old ActivityInfo is read before task, mirroring replaceActivity's Proxy.
                    if(data.readInt()!=0){
                        old = ActivityInfo.CREATOR.createFromParcel(data);
                    } else{
                        old=null;
                    }
                    ActivityInfo task;
                    if(data.readInt()!=0){
                        task = ActivityInfo.CREATOR.createFromParcel(data);
                    } else{
                        task=null;
                    }
                    replaceActivity(old, task);
                    reply.writeNoException();
                    break;
                case TRANSACTION_moveActivity:
                    data.enforceInterface(descriptor);
                    ActivityInfo activitySource;
                    // Source then target, each rebuilt only when its flag is nonzero.
                    if(data.readInt()!=0){
                        activitySource = ActivityInfo.CREATOR.createFromParcel(data);
                    } else{
                        activitySource=null;
                    }
                    ActivityInfo activityTarget;
                    if(data.readInt()!=0){
                        activityTarget = ActivityInfo.CREATOR.createFromParcel(data);
                    } else{
                        activityTarget=null;
                    }
                    moveActivity(activitySource, activityTarget);
                    reply.writeNoException();
                    break;
                case TRANSACTION_removeActivity:
                    data.enforceInterface(descriptor);
                    ActivityInfo removeInfo;
                    // A single optional ActivityInfo, which may be null.
                    if(data.readInt()!=0){
                        removeInfo = ActivityInfo.CREATOR.createFromParcel(data);
                    } else{
                        removeInfo=null;
                    }
                    removeActivity(removeInfo);
                    reply.writeNoException();
                    break;
                case TRANSACTION_moveService:
                    data.enforceInterface(descriptor);
                    ServiceInfo serviceSource;
                    // ServiceInfo source then target, matching moveService's Proxy.
                    if(data.readInt()!=0){
                        serviceSource = ServiceInfo.CREATOR.createFromParcel(data);
                    } else{
                        serviceSource=null;
                    }
                    ServiceInfo serviceTarget;
                    if(data.readInt()!=0){
                        serviceTarget = ServiceInfo.CREATOR.createFromParcel(data);
                    } else{
                        serviceTarget=null;
                    }
                    moveService(serviceSource, serviceTarget);
                    reply.writeNoException();
                    break;

                case TRANSACTION_replaceService:
                    data.enforceInterface(descriptor);
                    ServiceInfo oldService;
                    // Old service first, new service second.
                    if(data.readInt()!=0){
                        oldService = ServiceInfo.CREATOR.createFromParcel(data);
                    } else{
                        oldService=null;
                    }
                    ServiceInfo newService;
                    if(data.readInt()!=0){
                        newService = ServiceInfo.CREATOR.createFromParcel(data);
                    } else{
                        newService = null;
                    }
                    replaceService(oldService, newService);
                    reply.writeNoException();
                    break;
                case TRANSACTION_replaceProvider:
                    data.enforceInterface(descriptor);
                    ProviderInfo oldProvider;
                    // Old provider first, new provider second, each rebuilt through
                    // ProviderInfo.CREATOR.
                    if(data.readInt()!=0){
                        oldProvider = ProviderInfo.CREATOR.createFromParcel(data);
                    } else{
                        oldProvider=null;
                    }
                    ProviderInfo newProvider;
                    if(data.readInt()!=0){
                        newProvider = ProviderInfo.CREATOR.createFromParcel(data);
                    } else{
                        newProvider = null;
                    }
                    replaceProvider(oldProvider, newProvider);
                    reply.writeNoException();
                    break;
                case TRANSACTION_setComponentState:
                    data.enforceInterface(descriptor);
                    // Reading into locals fixes the order explicitly: packageName, className,
                    // status.
                    String arg0_j = data.readString();
                    String arg1_j = data.readString();
                    String arg2_j = data.readString();
                    setComponentState(arg0_j, arg1_j, arg2_j);
                    reply.writeNoException();
                    break;
                case TRANSACTION_forwardActivity:
                    data.enforceInterface(descriptor);
                    ActivityInfo arg0_f;
                    // Three flagged objects in the Proxy's order: plugin info, host info, original
                    // Intent. Each is null when its flag is zero.
                    if(data.readInt()!=0){
                        arg0_f = ActivityInfo.CREATOR.createFromParcel(data);
                    } else{
                        arg0_f=null;
                    }
                    ActivityInfo arg1_f;
                    if(data.readInt()!=0){
                        arg1_f = ActivityInfo.CREATOR.createFromParcel(data);
                    } else{
                        arg1_f=null;
                    }
                    Intent arg2_f;
                    if(data.readInt()!=0){
                        arg2_f = Intent.CREATOR.createFromParcel(data);
                    } else{
                        arg2_f=null;
                    }
                    forwardActivity(arg0_f, arg1_f, arg2_f);
                    reply.writeNoException();
                    break;
                case TRANSACTION_freezePlugin:
                    data.enforceInterface(descriptor);
                    // The single string goes straight to freezePlugin.
                    freezePlugin(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_unfreezePlugin:
                    data.enforceInterface(descriptor);
                    // Mirrors freezePlugin.
                    unfreezePlugin(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_clearPluginData:
                    data.enforceInterface(descriptor);
                    // The package name is read inline and the call returns nothing.
                    clearPluginData(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_setPluginState:
                    data.enforceInterface(descriptor);
                    // Name then state, read in argument order.
                    setPluginState(data.readString(), data.readInt());
                    reply.writeNoException();
                    break;
                case TRANSACTION_killPlugin:
                    data.enforceInterface(descriptor);
                    // The int is passed through unchanged.
                    killPlugin(data.readInt());
                    reply.writeNoException();
                    break;
                case TRANSACTION_sendPluginMessage:
                    data.enforceInterface(descriptor);
                    // Reads pid and flags into locals before the Bundle flag, matching the Proxy's
                    // write order.
                    int msgPid = data.readInt();
                    int msgFlags = data.readInt();
                    Bundle msgExtras;
                    if(data.readInt()!=0){
                        msgExtras = Bundle.CREATOR.createFromParcel(data);
                    } else{
                        msgExtras = null;
                    }
                    sendPluginMessage(msgPid, msgFlags, msgExtras);
                    reply.writeNoException();
                    break;

                case TRANSACTION_getAllPluginNames:
                    data.enforceInterface(descriptor);
                    // A null list crosses as null through writeStringList.
                    List<String> pList = getAllPluginNames();
                    reply.writeNoException();
                    reply.writeStringList(pList);
                    break;

                // Codes not handled in this switch go to Binder.onTransact, and its return value
                // becomes the result. For a code Binder does not recognise, that value is false.
                default:
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }
            // Stays true for every code handled in the switch, which reports the transaction as
            // handled.
            return result;
        }
    }

    /**
     * Code 1 with no arguments; the answer crosses as an int-encoded boolean.
     */
    public boolean isInitialized() throws RemoteException;

    /**
     * Code 2, no arguments, boolean result.
     */
    public boolean isRunning() throws RemoteException;

    /**
     * May return null; the stub then sends flag 0 and the Proxy returns null.
     */
    public PackageInfo getPackageInfo(String packageName, int flags) throws RemoteException;

    /**
     * Same arguments as getPackageInfo under a separate code, so an implementation can answer the
     * two differently.
     */
    public PackageInfo getInstalledPackageInfo(String packageName, int flags) throws RemoteException;

    /**
     * One name in, boolean out.
     */
    public boolean isPluginInstalled(String packageName) throws RemoteException;

    public boolean isPluginLocked(String packageName) throws RemoteException;

    public boolean isPluginHidden(String packageName) throws RemoteException;

    /**
     * All four name-to-boolean queries share this wire layout and differ only in code.
     */
    public boolean isPluginSystem(String packageName) throws RemoteException;

    /**
     * The component may be null, because it travels behind a presence flag.
     */
    public ActivityInfo getActivityInfo(ComponentName component, int flags) throws RemoteException;

    /**
     * Two strings and no flags argument, and the result may be null.
     */
    public ActivityInfo getActivityInfoByName(String pluginName, String className) throws RemoteException;

    public ActivityInfo getReceiverInfo(String pluginName, String className) throws RemoteException;

    /**
     * Same argument layout as getActivityInfo but returns receiver data as an ActivityInfo.
     */
    public ActivityInfo getReceiverInfoByComponent(ComponentName component, int flags)
            throws RemoteException;

    /**
     * A nullable component plus flags; the ServiceInfo result may be null.
     */
    public ServiceInfo getServiceInfo(ComponentName component, int flags) throws RemoteException;

    public ProviderInfo getProviderInfo(ComponentName component, int flags) throws RemoteException;

    /**
     * The Proxy writes the string and int in this order under the names packageName and flags. The
     * result list may be null.
     */
    public List<ProviderInfo> getProviders(String processName, int uid) throws RemoteException;

    /**
     * Returns null when the stub writes flag 0.
     */
    public Intent getLaunchIntent(String packageName) throws RemoteException;

    /**
     * intent may be null; resolvedType is a plain string and may also be null.
     */
    public ResolveInfo resolveActivity(Intent intent, String resolvedType, int flags) throws RemoteException;

    /**
     * Result lists cross with writeTypedList, so null elements and a null list survive the trip.
     */
    public List<ResolveInfo> queryActivities(Intent intent, String resolvedType, int flags)
            throws RemoteException;

    public List<ResolveInfo> queryReceivers(Intent intent, String resolvedType, int flags)
            throws RemoteException;

    /**
     * Same argument layout as resolveActivity under the service code.
     */
    public ResolveInfo resolveService(Intent intent, String resolvedType, int flags)
            throws RemoteException;

    public List<ResolveInfo> queryServices(Intent intent, String resolvedType, int flags)
            throws RemoteException;

    /**
     * A single name string; the result may be null.
     */
    public ProviderInfo getProviderByName(String name) throws RemoteException;

    public List<ResolveInfo> queryProviders(Intent intent, String resolvedType, int flags)
            throws RemoteException;

    /**
     * Only the flags int is sent.
     */
    public List<PackageInfo> getInstalledPackages(int flags) throws RemoteException;

    /**
     * A string list selected by flags; null crosses as null.
     */
    public List<String> getPluginNames(int flags) throws RemoteException;

    /**
     * The index is not range-checked on either side of the transaction.
     */
    public String getPluginName(int index) throws RemoteException;

    public List<ApplicationInfo> getInstalledApplications(int flags) throws RemoteException;

    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws RemoteException;

    /**
     * Name plus flags; the result is nullable.
     */
    public PermissionInfo getPermissionInfo(String name, int flags) throws RemoteException;

    public List<PermissionInfo> getPermissionsInGroup(String name, int flags) throws RemoteException;

    public PermissionGroupInfo getPermissionGroupInfo(String name, int flags) throws RemoteException;

    public List<PermissionGroupInfo> getPermissionGroups(int flags) throws RemoteException;

    /**
     * The result int is passed through both sides without interpretation.
     */
    public int checkPermission(String permission, int pid, int uid) throws RemoteException;

    /**
     * The Proxy sends processName before uid, and the stub reads them in that order.
     */
    public ProviderInfo resolveProvider(String processName, int uid) throws RemoteException;

    /**
     * The observer crosses as a binder and is rebuilt with ObserverStub.asInterface. No value is
     * returned.
     */
    public void registerObserver(String pluginName, PluginObserver observer) throws RemoteException;

    public void unregisterObserver(String pluginName, PluginObserver observer) throws RemoteException;

    /**
     * Name plus int in, bare int out, the same as getPluginVersion and getPluginState.
     */
    public int getPluginUid(String pluginName, int flags) throws RemoteException;

    public int getPluginVersion(String pluginName, int flags) throws RemoteException;

    public int getPluginState(String pluginName, int flags) throws RemoteException;

    /**
     * The Proxy names these parameters packageName, className and flags; they match by position.
     */
    public int getPluginStatus(String pluginName, String packageName, int flags) throws RemoteException;

    public int getPluginFlags(String pluginName) throws RemoteException;

    public void deletePlugin(String pluginName) throws RemoteException;

    public List<ActivityInfo> getActivities(String pluginName, int flags) throws RemoteException;

    /**
     * info may be null; the filters come back through IntentFilter.CREATOR.
     */
    public List<IntentFilter> getIntentFilters(ActivityInfo info) throws RemoteException;

    public int checkSignatures(String packageName1, String packageName2) throws RemoteException;

    /**
     * No arguments; the result may be null.
     */
    public ActivityInfo getHomeActivity() throws RemoteException;

    /**
     * states is updated in place when the call goes through a Proxy and a Bundle was passed.
     */
    public ActivityInfo transactActivity(ActivityInfo who, Bundle states) throws RemoteException;

    public ActivityInfo findActivityForIntent(Intent intent) throws RemoteException;

    /**
     * Either component may be null independently.
     */
    public ActivityInfo findActivityForComponents(ComponentName comp, ComponentName destComp)
            throws RemoteException;

    public ServiceInfo resolveServicePair(ServiceInfo info, ServiceInfo destInfo)
            throws RemoteException;

    public ProviderInfo resolveProviderPair(ProviderInfo info, ProviderInfo destInfo)
            throws RemoteException;

    /**
     * One nullable ServiceInfo in, one nullable ServiceInfo out.
     */
    public ServiceInfo findService(ServiceInfo who) throws RemoteException;

    /**
     * service is updated in place from the reply when the call goes through a Proxy and service
     * was non-null.
     */
    public ServiceInfo startService(Intent service) throws RemoteException;

    public ServiceInfo lookupService(ServiceInfo info) throws RemoteException;

    public ServiceInfo resolveServiceInfo(ServiceInfo info) throws RemoteException;

    /**
     * Same write-back of the Intent as startService, under its own code.
     */
    public ServiceInfo startPluginService(Intent service) throws RemoteException;

    public ServiceInfo getServiceAt(int index) throws RemoteException;

    public boolean isPluginEnabled(String packageName) throws RemoteException;

    /**
     * The callback crosses as a binder and is rebuilt with
     * PluginCallback.CallbackStub.asInterface.
     */
    public boolean registerCallback(PluginCallback callback) throws RemoteException;

    public boolean unregisterCallback(PluginCallback callback) throws RemoteException;

    /**
     * Both arguments travel behind their own presence flags, and nothing but the exception header
     * comes back.
     */
    public void swapActivities(ActivityInfo hostRequest, ActivityInfo request) throws RemoteException;

    public void replaceActivity(ActivityInfo oldRes, ActivityInfo task) throws RemoteException;

    public void moveActivity(ActivityInfo sourceInfo, ActivityInfo target) throws RemoteException;

    public void removeActivity(ActivityInfo oldRes) throws RemoteException;

    public void replaceService(ServiceInfo oldService, ServiceInfo newService) throws RemoteException;

    public void moveService(ServiceInfo sourceInfo, ServiceInfo target) throws RemoteException;

    public void replaceProvider(ProviderInfo oldProvider, ProviderInfo newProvider) throws RemoteException;

    /**
     * Three strings, sent and read in declaration order.
     */
    public void setComponentState(String packageName, String className,
            String status) throws RemoteException;

    /**
     * Three flagged arguments; any of them may be null.
     */
    public void forwardActivity(ActivityInfo pluginInfo, ActivityInfo hostInfo, Intent originalIntent) throws RemoteException;

    /**
     * No arguments; bare int result.
     */
    public int getPluginCount() throws RemoteException;

    /**
     * A null result crosses as a null string.
     */
    public String getPluginDirectory() throws RemoteException;

    public void clearPluginData(String pkgName) throws RemoteException;

    public void freezePlugin(String pluginName) throws RemoteException;

    public void setPluginState(String pluginName, int state) throws RemoteException;

    public void unfreezePlugin(String pluginName) throws RemoteException;

    /**
     * Only the int crosses, and no result follows the exception header.
     */
    public void killPlugin(int pid) throws RemoteException;

    /**
     * extras may be null; the Proxy does not read it back after the call.
     */
    public void sendPluginMessage(int pid, int flags, Bundle extras) throws RemoteException;

    /**
     * The Stub writes this list with writeStringList, under the highest code in the table.
     */
    public List<String> getAllPluginNames() throws RemoteException;

}
