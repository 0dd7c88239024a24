package com.talvalia.appclonemultiaccount.upgrade.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionChangedReceiverTest {

    @Test
    public void tellsListenersOfAConnectivityChange() {
        final List<Integer> actions = new ArrayList<Integer>();
        ConnectionChangedReceiver.NetworkListener listener = new ConnectionChangedReceiver.NetworkListener() {
            @Override
            public void NetworkChangeNotify(int action) {
                actions.add(action);
            }
        };
        ConnectionChangedReceiver.registerNetworkListener(listener);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        ConnectionChangedReceiver.unregisterNetworkListener(listener);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        assertEquals(1, actions.size());
        assertEquals(4, (int) actions.get(0));
    }
}
