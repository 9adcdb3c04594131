/*
 * Checks that NetChangeManager turns connectivity broadcasts into observer calls, and only while
 * its receiver is registered. The test sets the active network on the shadow ConnectivityManager
 * and then hands a CONNECTIVITY_ACTION intent straight to every registered receiver that listens
 * for it. The observer records each call as a string, and the whole sequence is compared at the
 * end.
 */
package me.galmevan.core.util.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetChangeManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    /**
     * Each call is written as a string, so the test can compare the order and the count of calls
     * against one expected list.
     */
    private final NetChangeObserver observer = new NetChangeObserver() {
        @Override
        public void onNetConnected(NetChangeEvent.Info type) {
            calls.add("connected " + type);
        }

        @Override
        public void onNetDisconnected() {
            calls.add("disconnected");
        }
    };

    @After
    public void tearDown() {
        // INSTANCE is a singleton shared by all tests, so the observer and the receiver are
        // removed here to keep one test from hearing another's broadcasts.
        NetChangeManager.INSTANCE.removeObserver(observer);
        NetChangeManager.INSTANCE.unregisterNetReceiver(context);
    }

    private void broadcast(NetworkInfo active) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before delivery, so a receiver that asks the connectivity service finds the new
        // network.
        shadowOf(manager).setActiveNetworkInfo(active);
        // Delivered straight to each registered receiver that listens for connectivity changes.
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                wrapper.getBroadcastReceiver().onReceive(context, intent);
            }
        }
    }

    @Test
    public void observersHearChangesOnlyWhileTheReceiverIsRegistered() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        NetChangeManager.INSTANCE.addObserver(observer);
        // Observer and receiver are each added twice. The expected list has exactly one entry per
        // change, so neither doubling may cause a second call.
        NetChangeManager.INSTANCE.addObserver(observer);
        NetChangeManager.INSTANCE.registerNetReceiver(context);
        NetChangeManager.INSTANCE.registerNetReceiver(context);

        broadcast(null);
        // A second null in a row must add no second "disconnected".
        broadcast(null);
        broadcast(wifi);
        broadcast(mobile);
        NetChangeManager.INSTANCE.unregisterNetReceiver(context);
        // With the receiver unregistered, the loop in broadcast finds no receiver, so this null
        // must add nothing.
        broadcast(null);

        List<String> expected = new ArrayList<>();
        expected.add("disconnected");
        // "WIFI" and "MOBILE" are how the NetChangeEvent.Info values print.
        expected.add("connected WIFI");
        expected.add("connected MOBILE");
        assertEquals(expected, calls);
    }
}
