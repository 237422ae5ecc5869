/*
 * Robolectric tests of the portal. Setup loads the SpringBoard URL, and stopping logs AppClose
 * with the elapsed time. The logout menu item clears every stored preference, finishes the portal
 * and opens a LoginActivity with an empty form that does not sign in by itself.
 */
package edu.torrirex.myuk;

import static edu.torrirex.myuk.TestHost.preferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import edu.torrirex.myuk.model.AndroidLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SpringboardActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    @Test
    public void portalShowsTheSpringBoardAndLogsTheTimeSpentOnIt() {
        ActivityController<SpringboardActivity> controller = Robolectric.buildActivity(SpringboardActivity.class).setup();
        WebView web = controller.get().findViewById(R.id.springboardWeb);
        assertEquals(Constants.SpringBoardUrl, shadowOf(web).getLastLoadedUrl());

        // pause then stop runs onStop, where the stopwatch hands its log to LoggerService; nextLog
        // reads it from the recorded service starts.
        controller.pause().stop();

        AndroidLog log = TestHost.nextLog();
        assertEquals("AppClose", log.getType());
        // The payload must be exactly one JSON field of whole milliseconds, e.g.
        // {"ElapsedMilliseconds":37}.
        assertTrue(log.getPayload().matches("\\{\"ElapsedMilliseconds\":\\d+}"));
    }

    @Test
    public void logOutClearsStoredDataAndOpensABlankLoginWithoutAutomaticSignIn() {
        // A stored ticket, stay-signed-in flag and credentials, which would otherwise make
        // LoginActivity fill the form or sign in again.
        preferences().edit().putString("ticketIssued", "2026-01-01T00:00:00.000Z").putBoolean("staySignedIn", true)
                .putString("loginId", "student").putString("password", "secret").apply();
        SpringboardActivity portal = Robolectric.buildActivity(SpringboardActivity.class).setup().get();

        shadowOf(portal).clickMenuItem(R.id.logout);

        assertTrue(portal.isFinishing());
        // Logout must leave no preference at all, not only these four keys.
        assertTrue(preferences().getAll().isEmpty());
        Intent next = shadowOf(portal).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The logout intent is replayed into a new LoginActivity to check how that screen reacts
        // to it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("", ((EditText) login.findViewById(R.id.loginEdit)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.passEdit)).getText().toString());
        assertFalse(login.isFinishing());
    }
}
