/*
 * Each broadcast the receiver gets queries the active network and turns it into a code, with 4 by
 * default, then calls every registered listener with that code. Listeners live in a static list
 * shared across all instances, so registering through the static methods is enough to get later
 * notices.
 */
package com.talvalia.appclonemultiaccount.upgrade.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners of each connectivity change: 1 Wi-Fi, 2 mobile, 3 another network, 4 none.
 */
public class ConnectionChangedReceiver extends BroadcastReceiver {
    /**
     * Copy-on-write: the loop in onReceive iterates over a snapshot, so a listener may unregister
     * itself during a notice.
     */
    private static final List<NetworkListener> sListeners = new CopyOnWriteArrayList<NetworkListener>();

    public interface NetworkListener {
        void NetworkChangeNotify(int action);
    }

    public static void registerNetworkListener(NetworkListener listener) {
        // An object already in the list is not added twice, so it gets each notice once.
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void unregisterNetworkListener(NetworkListener listener) {
        sListeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        int action = 4;
        // A network counts only if it is connected, not just present.
        if (info != null && info.isConnected()) {
            action = info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
        }
        for (NetworkListener listener : sListeners) {
            listener.NetworkChangeNotify(action);
        }
    }
}
