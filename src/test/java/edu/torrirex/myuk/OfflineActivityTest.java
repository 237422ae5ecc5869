/*
 * Robolectric test of the offline flow. With no active network, LoginActivity's resume opens
 * OfflineActivity and starts no service. The offline screen stays open while connectivity
 * broadcasts report no network and finishes once one reports a network again.
 */
package edu.torrirex.myuk;

import static edu.torrirex.myuk.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    @Test
    public void noConnectionOpensOfflineScreenWhichClosesWhenTheConnectionReturns() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be put back later in the test.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OfflineActivity.class.getName(), next.getComponent().getClassName());
        // No started service means neither a log write nor a flush of saved logs was attempted
        // while offline.
        assertNull(shadowOf(app()).getNextStartedService());

        OfflineActivity offline = Robolectric.buildActivity(OfflineActivity.class, next).setup().get();
        // A broadcast while still offline must not close the screen; idle delivers the broadcast
        // on the main looper before the check.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offline.isFinishing());

        // Restoring the saved network makes the next broadcast report a connection, which is what
        // closes the screen.
        shadowOf(cm).setActiveNetworkInfo(connected);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offline.isFinishing());
    }
}
