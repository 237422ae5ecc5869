/*
 * Robolectric tests of LoginActivity against the StubServer that TestHost runs. They cover the
 * launch screen and the device details it stores, a successful sign-in with all it saves and
 * sends, and refused, incomplete and failed sign-ins shown as dialogs. They also cover automatic
 * sign-in from a stored ticket, the stay-signed-in prefill and the Play services error dialog.
 * Network answers arrive after the helpers return, so the tests wait with await.
 */
package edu.torrirex.myuk;

import static edu.torrirex.myuk.TestHost.SERVER;
import static edu.torrirex.myuk.TestHost.app;
import static edu.torrirex.myuk.TestHost.await;
import static edu.torrirex.myuk.TestHost.nextLog;
import static edu.torrirex.myuk.TestHost.preferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    /**
     * Launching through the package's launch intent also checks that LoginActivity is the launcher
     * entry; setup takes it through create, start and resume, where BaseActivity's connection
     * check runs.
     */
    private static LoginActivity start() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    /**
     * Returns right after the click; the server's answer comes later, so callers wait on a dialog
     * or on the activity finishing.
     */
    private static LoginActivity signIn(String loginId, String password) {
        LoginActivity activity = start();
        ((EditText) activity.findViewById(R.id.loginEdit)).setText(loginId);
        ((EditText) activity.findViewById(R.id.passEdit)).setText(password);
        activity.findViewById(R.id.loginBtn).performClick();
        return activity;
    }

    private static String dialogMessage() throws Exception {
        // Any alert dialog satisfies this, so one left from an earlier sign-in in the same test
        // would pass at once.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    private static void assertOpensPortal(LoginActivity activity) throws Exception {
        // Finishing marks the end of a sign-in; the started-activity queue is kept apart from
        // started services, so log writes do not get in the way.
        await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpringboardActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Current time shifted by offsetMillis, in the layout StubServer uses for TicketIssued:
     * 3600000 gives a ticket one hour ahead, which the tests treat as unexpired, and -60000 one a
     * minute old, treated as expired.
     */
    private static String ticketIssued(long offsetMillis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    @Test
    public void startShowsTheLoginFormAndStoresDeviceInfo() {
        LoginActivity activity = start();

        assertNotNull(activity.findViewById(R.id.loginEdit));
        assertNotNull(activity.findViewById(R.id.passEdit));
        assertNotNull(activity.findViewById(R.id.messageText));
        assertEquals("Log in", ((TextView) activity.findViewById(R.id.loginBtn)).getText().toString());
        assertEquals(32, preferences().getString("UkDeviceToken", "").length());
        assertFalse(preferences().getString("HardwareVersion", "").isEmpty());
        assertEquals("35", preferences().getString("OsVersion", ""));
        assertEquals("1.0", preferences().getString("AppVersion", ""));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void signInStoresTheTicketSetsTheCookieLogsRegistersAndOpensThePortal() throws Exception {
        LoginActivity activity = signIn("student", "secret");

        assertOpensPortal(activity);
        String ukDeviceToken = preferences().getString("UkDeviceToken", "");
        assertTrue(ShadowLog.getLogsForTag("LoginActivity").stream().anyMatch(l -> l.msg.equals("UkDeviceToken: " + ukDeviceToken)));
        assertFalse(preferences().getString("ticketIssued", "").isEmpty());
        assertEquals("student", preferences().getString("loginId", ""));
        assertEquals("secret", preferences().getString("password", ""));
        assertEquals("student", preferences().getString("LoginIdKey", ""));
        assertTrue(preferences().getBoolean("staySignedIn", false));
        // The ticket must reach the WebView cookie store for Constants.CookieDomain, since the
        // portal's request relies on it.
        assertTrue(CookieManager.getInstance().getCookie(Constants.CookieDomain).startsWith("MYSAPSSO2="));

        // Logging leaves through started services, which only run here; both awaits then poll
        // until the requests reach the server.
        TestHost.runStartedServices();
        await(() -> SERVER.logs.stream().anyMatch(l -> "student".equals(l.get("UserId").getAsString())));
        await(() -> SERVER.registrations.containsKey(ukDeviceToken));
        assertEquals("student", SERVER.registrations.get(ukDeviceToken).get("UserID").getAsString());
    }

    @Test
    public void emptyFieldOnTheDoneKeyAsksForBoth() throws Exception {
        LoginActivity activity = start();
        ((EditText) activity.findViewById(R.id.loginEdit)).setText("student");
        ((EditText) activity.findViewById(R.id.passEdit)).onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals("Type a login ID and password.", dialogMessage());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedSignInsShowTheServersMessage() throws Exception {
        signIn("student", "wrong");
        assertEquals("The login ID or password is not correct.", dialogMessage());

        String required = System.getProperty("myuk.stub.requiredVersion");
        // StubServer reads this property at each request, so the next sign-in is refused as
        // needing version 2.0 even with the right password.
        System.setProperty("myuk.stub.requiredVersion", "2.0");
        try {
            signIn("student", "secret");
            // The first refusal's dialog is still the latest, so this waits for a message naming
            // 2.0 instead of using dialogMessage.
            await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("2.0"));
        } finally {
            System.setProperty("myuk.stub.requiredVersion", required);
        }
        assertTrue(preferences().getString("ticketIssued", "").isEmpty());
    }

    @Test
    public void unreachableServerShowsSomethingWentWrong() throws Exception {
        TestHost.stopServer();
        LoginActivity activity = signIn("student", "secret");

        assertEquals("Something went wrong. Please try again.", dialogMessage());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unexpiredStoredTicketWithCookieOpensThePortal() throws Exception {
        // An unexpired ticket plus a stored cookie makes the activity open the portal during
        // setup, with no form submit, and log AutomaticLogin.
        preferences().edit().putString("ticketIssued", ticketIssued(3600000)).apply();
        CookieManager.getInstance().setCookie(Constants.CookieDomain, "MYSAPSSO2=stored; domain=" + Constants.CookieDomain);

        assertOpensPortal(start());
        assertEquals("AutomaticLogin", nextLog().getType());
    }

    @Test
    public void expiredStoredTicketSignsInAgainWithStoredCredentials() throws Exception {
        // A minute-old ticket is expired, so the stored credentials are sent again and the fresh
        // ticket's cookie replaces the stored one.
        preferences().edit().putString("ticketIssued", ticketIssued(-60000))
                .putString("loginId", "student").putString("password", "secret").apply();
        CookieManager.getInstance().setCookie(Constants.CookieDomain, "MYSAPSSO2=stored; domain=" + Constants.CookieDomain);

        assertOpensPortal(start());
        assertFalse(CookieManager.getInstance().getCookie(Constants.CookieDomain).contains("stored"));
    }

    @Test
    public void storedTicketWithoutCookieIsLoggedAsParsingError() {
        // A usable ticket with no cookie makes the activity log StoredTicketParsingError and stay
        // on the form.
        CookieManager.getInstance().removeAllCookies(null);
        preferences().edit().putString("ticketIssued", ticketIssued(3600000)).apply();

        LoginActivity activity = start();

        assertEquals("StoredTicketParsingError", nextLog().getType());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void staySignedInFillsTheStoredCredentialsOnResume() {
        preferences().edit().putBoolean("staySignedIn", true)
                .putString("loginId", "student").putString("password", "secret").apply();

        LoginActivity activity = start();

        assertEquals("student", ((EditText) activity.findViewById(R.id.loginEdit)).getText().toString());
        assertEquals("secret", ((EditText) activity.findViewById(R.id.passEdit)).getText().toString());
    }

    @Test
    public void missingPlayServicesShowsTheErrorDialogAndCancelClosesTheApp() {
        // Removing the package that reset installed makes the Play services check fail, so the
        // error dialog shows during setup.
        shadowOf(app().getPackageManager()).removePackage("com.google.android.gms");
        LoginActivity activity = start();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.cancel();
        // Dialog.cancel posts its listener call to the main looper, so idle must run before the
        // activity reports finishing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
