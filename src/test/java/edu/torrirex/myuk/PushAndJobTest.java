/*
 * Robolectric tests of the push token service and the scheduled job. A token refresh stores the
 * Firebase token as DeviceToken. When a login ID is stored, it registers that token with the push
 * server under the stored UkDeviceToken; with no login ID it registers nothing. MyJobService
 * answers false to both start and stop.
 */
package edu.torrirex.myuk;

import static edu.torrirex.myuk.TestHost.SERVER;
import static edu.torrirex.myuk.TestHost.await;
import static edu.torrirex.myuk.TestHost.preferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.firebase.jobdispatcher.JobParameters;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushAndJobTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    private static void refreshToken() {
        Intent intent = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        // startCommand makes the service run onTokenRefresh, as a token event from the system
        // would.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void tokenRefreshStoresTheTokenAndSendsItToThePushServer() throws Exception {
        preferences().edit().putString("LoginIdKey", "student").putString("UkDeviceToken", "device1").apply();
        // The token read before the refresh is expected to be the very one the service stores and
        // sends.
        String token = FirebaseInstanceId.getInstance().getToken();

        refreshToken();

        assertEquals(token, preferences().getString("DeviceToken", ""));
        await(() -> SERVER.registrations.containsKey("device1"));
        assertEquals(token, SERVER.registrations.get("device1").get("GCMDeviceToken").getAsString());
        assertEquals("student", SERVER.registrations.get("device1").get("UserID").getAsString());
    }

    @Test
    public void tokenRefreshWithoutLoginIdRegistersNothing() throws Exception {
        refreshToken();
        // A fixed wait, since nothing arrives to await; it gives a background registration time to
        // reach the server if one were sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(preferences().getString("DeviceToken", "").isEmpty());
        assertTrue(SERVER.registrations.isEmpty());
    }

    @Test
    public void scheduledJobAnswersStartAndStop() {
        MyJobService service = Robolectric.buildService(MyJobService.class).create().get();
        // JobParameters is an interface, so an empty anonymous class serves as the argument.
        JobParameters job = new JobParameters() { };

        assertFalse(service.onStartJob(job));
        assertFalse(service.onStopJob(job));
    }
}
