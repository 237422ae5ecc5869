/*
 * Signs the user in to the university web service and opens the springboard screen on success. On
 * start it first tries to reuse a stored SSO ticket: a still-valid ticket with a cookie present
 * skips the form, an expired one triggers a silent login with the saved credentials, and any other
 * case leaves the form shown. Manual and automatic logins both post a LoginModel and route the
 * reply through LoginResponse, which stores the ticket and credentials, replaces the SSO cookie
 * and starts push registration on a background thread. A "logout" intent extra clears the form and
 * suppresses the ticket check.
 */
package edu.torrirex.myuk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import edu.torrirex.myuk.helper.GCMAPI;
import edu.torrirex.myuk.helper.Logger;
import edu.torrirex.myuk.helper.LoginAPI;
import edu.torrirex.myuk.model.GCMClient;
import edu.torrirex.myuk.model.LoginAttemptMessage;
import edu.torrirex.myuk.model.LoginModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";
    /**
     * Request code passed to GoogleApiAvailability.getErrorDialog when Play services are not
     * available.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private EditText _loginId;
    private EditText _password;
    private SharedPreferences _preferences;

    /**
     * Hashed per-install device id written by setDeviceInfo; read from preferences in each
     * onResume and sent with every login request, or sent as an empty string if none is stored.
     */
    private String _UKDeviceToken;

    //UI elements
    private TextView _messageText;

    @Override
    protected void onNewIntent(Intent intent) {
        // This override does not call setIntent, so getIntent() in onStart still returns the
        // intent that created the activity, not this one.
        super.onNewIntent(intent);

        //intent has logout flag set to true, reset fields to blank
        boolean isLogout = intent.getBooleanExtra("logout", false);
        if (isLogout) {
            Log.i(TAG, "Logging out");
            _loginId.setText("");
            _password.setText("");
            _messageText.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //gather and store device info
        app.setDeviceInfo(this);

        // The same preference file that setDeviceInfo fills and that MyFirebaseInstanceIDService
        // writes the push token to.
        _preferences = getSharedPreferences(Constants.SharedPreferencesKey, Context.MODE_PRIVATE);
        _loginId = findViewById(R.id.loginEdit);
        _password = findViewById(R.id.passEdit);
        _messageText = findViewById(R.id.messageText);
        Button LoginBtn = findViewById(R.id.loginBtn);

        LoginBtn.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                OnLoginButtonClicked();
            }
        });
        _password.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);

        // Any editor action on the password field, such as the keyboard's done key, submits the
        // form; returning false lets the system still run its default handling for that action.
        _password.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                OnLoginButtonClicked();
                return false;
            }
        });


        // The token can be null here if Firebase has not generated one yet; it is only logged, and
        // onTokenRefresh is what stores it.
        Log.i(TAG, "Firebase instance Token: " + FirebaseInstanceId.getInstance().getToken());
        // Runs on every creation of this activity.
        FirebaseMessaging.getInstance().subscribeToTopic("myUK");
        Log.i(TAG, "subscripbed to myUK topic");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The ticket check runs on every start, so returning to this screen can jump straight to
        // the springboard again unless the intent asks for logout.
        boolean isLogout = getIntent().getBooleanExtra("logout", false);
        if (!isLogout) {
            CheckSsoTicket();
        }
    }

    @Override
    protected void onResume() {


        super.onResume();

        //check if the app should be available on this device
        int gpsStatus = app.checkGooglePlayServices();
        // A status other than SUCCESS shows the Play services error dialog, and cancelling it
        // closes this screen; when getErrorDialog returns null for the status, no dialog appears
        // and the screen stays usable.
        if (gpsStatus !=  ConnectionResult.SUCCESS) {
            GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
            Dialog errorDialog = gaa.getErrorDialog(this, gpsStatus, PLAY_SERVICES_RESOLUTION_REQUEST);
            if (errorDialog != null) {
                errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        LoginActivity.this.finish();
                    }
                });
                errorDialog.show();
            }
        }

        _messageText.setText("");
        // Read on every resume because setDeviceInfo in onCreate writes the token with apply, and
        // this is where the field gets its value before any login is sent.
        _UKDeviceToken = _preferences.getString("UkDeviceToken", "");
        boolean staySignedIn = _preferences.getBoolean("staySignedIn", false);

        // The flag is set to true only by a successful login in LoginResponse, after which the
        // saved login id and password prefill the form.
        if (staySignedIn) {
            _loginId.setText(_preferences.getString("loginId", ""));
            _password.setText(_preferences.getString("password", ""));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no child view consumed, so tapping
        // empty space hides the keyboard while taps on fields and buttons do not.
        HideSoftKeyboard(this);

        return super.onTouchEvent(event);

    }

    /**
     * Same check that onResume makes, but it queries GoogleApiAvailability directly instead of
     * going through the application class; it returns early on success or when no dialog exists
     * for the status.
     */
    private void checkGooglePlayServices() {
        GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
        int status = gaa.isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS) {
            return;
        }
        Dialog errorDialog = gaa.getErrorDialog(this, status, PLAY_SERVICES_RESOLUTION_REQUEST);
        if (errorDialog == null) {
            return;
        }
        errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                LoginActivity.this.finish();
            }
        });
        errorDialog.show();
    }

    /**
     * Decides on start whether the form is needed, based on the stored ticket time and the
     * presence of an SSO cookie; every path that is neither a skip nor an automatic login leaves
     * the form on screen.
     */
    private void CheckSsoTicket() {
        Log.i(TAG, "Check SSO Ticket");
        String ticketIssued = _preferences.getString("ticketIssued", "");
        // Nothing is stored before the first successful login, so a new install always ends up at
        // the form.
        if(TextUtils.isEmpty(ticketIssued)){
            Log.i(TAG, "ticketIssued value not found, triggering NotLoggedIn");
        }
        else{
            // getCookie returns the cookie header string for the domain, or null or empty when
            // LoginResponse has not set the SSO cookie or it has since been removed.
            String ssoCookie = CookieManager.getInstance().getCookie(Constants.CookieDomain);
            if(!TextUtils.isEmpty(ssoCookie)){
                try {
                    // The pattern quotes the Z, so it is matched as literal text and the timestamp
                    // is read in the device's default time zone rather than as UTC; a value
                    // without milliseconds throws ParseException.
                    Date stored_time = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)).parse(ticketIssued);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(stored_time);
                    // Adding zero hours makes the expiry equal to the issue time, so the
                    // skip-login branch is taken only when the stored issue time is later than the
                    // device clock; otherwise an automatic login runs.
                    cal.add(Calendar.HOUR, 0);
                    Date expires = cal.getTime();

                    Log.i(TAG, "Cookie expired: " + expires.before(new Date()));
                    Log.i(TAG, "SSO cookie exists");
                    if(expires.after(new Date())){
                        Log.i(TAG, "SSO ticket hasn't expired + valid cookie found, skipping login");
                        Logger.Log("AutomaticLogin", _preferences.getString("loginId", ""),"", this);

                        Intent intent = new Intent(this, SpringboardActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);

                        // Finishing removes the login screen from the back stack, so Back from the
                        // springboard does not return here.
                        finish();
                    }
                    else{
                        Log.i(TAG, "Ticket needs to be reissued!");
                        AttemptAutomaticLogin();
                    }
                } catch (ParseException e) {
                    Log.e(TAG, "Could not parse date: " + ticketIssued);
                }
            }
            else{
                // Reached when a ticket time is stored but no SSO cookie is present; the event is
                // reported through Logger and the form stays.
                Logger.Log("StoredTicketParsingError", "ticketissue", "{\"TicketIssued\":" + ticketIssued + "}", this);
                Log.e(TAG, "Couldn't parse stored ticketIssued value, triggering NotLoggedIn");
            }
        }

    }

    /**
     * Entry point for both the login button and the password field's editor action.
     */
    public void OnLoginButtonClicked() {
        HideSoftKeyboard(this);

        // Stays empty if the package lookup fails, and the empty string is then sent as the app
        // version.
        String appVersion = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // When either field is blank, an alert is shown and no request is made.
        if (TextUtils.isEmpty(_loginId.getText().toString()) || TextUtils.isEmpty(_password.getText().toString())){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Oops!")
                    .setMessage("Type a login ID and password.")
                    .setPositiveButton(R.string.alert_okbtn, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else {
           // The wait message stays until one of the response handlers clears it.
           _messageText.setText(R.string.please_wait);

           //attempt login from form


            RestAdapter adapter = new RestAdapter.Builder()
                    .setEndpoint(Constants.UkServiceEndpoint)
                    .build();
            LoginAPI api = adapter.create(LoginAPI.class);
            LoginModel login = new LoginModel();
            login.LoginId = _loginId.getText().toString();
            login.Password = _password.getText().toString();
            login.AppVersion = appVersion;
            login.UkDeviceToken = _UKDeviceToken;
            Log.i(TAG, "LoginId: " + login.LoginId);
            Log.i(TAG, "AppVersion: " + login.AppVersion);
            Log.i(TAG, "UkDeviceToken: " + login.UkDeviceToken);

            // Retrofit delivers this callback on the Android main thread, which is why
            // LoginResponse and LoginResponseException can update views directly.
            api.userLogin(login,  new Callback<LoginAttemptMessage>() {
                @Override
                public void success(LoginAttemptMessage loginAttemptMessage, Response response) {
                    LoginResponse("ManualLogin", loginAttemptMessage);
                }

                @Override
                public void failure(RetrofitError error) {
                    LoginResponseException(error);
                }

            });
        }

    }

    /**
     * Shared by manual and automatic login; loginType is only the label passed to Logger.Log.
     */
    private void LoginResponse(String loginType, LoginAttemptMessage loginAttemptMessage) {
        Log.i(TAG, "Good response!");
        // A successful HTTP call with no body leaves the user on the form without any message.
        if(loginAttemptMessage == null){
            _messageText.setText("");
            return;
        }
        Log.i(TAG, "Response Message: " + loginAttemptMessage.Message);
        Log.i(TAG, "LoginSuccessful:" + (loginAttemptMessage.LoginSuccessful ? "successful" : "fail"));
        // On a refused login, Type picks the dialog: "UpdateApp" shows the server message with an
        // OK button, "LoginFailed" shows it with a try-again button, and any other type only
        // clears the wait text.
        if (!loginAttemptMessage.LoginSuccessful){
            _messageText.setText("");

            if (loginAttemptMessage.Type.equals("UpdateApp"))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Oops!")
                        .setMessage(loginAttemptMessage.Message)
                        .setPositiveButton(R.string.alert_okbtn, null);
                AlertDialog dialog = builder.create();
                dialog.show();

            }
            else if (loginAttemptMessage.Type.equals("LoginFailed"))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Oops!")
                        .setMessage(loginAttemptMessage.Message)
                        .setPositiveButton(R.string.alert_trybtn, null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            return;
        }

        // A separate preference file named after the login id; this method stores only the login
        // id in it.
        SharedPreferences layoutsPreferences = getSharedPreferences(_loginId.getText().toString(), Context.MODE_PRIVATE);

        // These values drive later starts: ticketIssued feeds CheckSsoTicket, the credentials feed
        // AttemptAutomaticLogin, and staySignedIn enables the prefill in onResume.
        _preferences.edit().putString("ticketIssued", loginAttemptMessage.TicketIssued ).apply();
        _preferences.edit().putString("loginId", _loginId.getText().toString() ).apply();
        _preferences.edit().putString("password", _password.getText().toString() ).apply();
        _preferences.edit().putBoolean("staySignedIn", true ).apply();
        _preferences.edit().apply();

        layoutsPreferences.edit().putString("loginId", _loginId.getText().toString()).apply();
        layoutsPreferences.edit().apply();

        // replace any existing cookies with the SSO cookie for the issued ticket
        CookieManager manager = CookieManager.getInstance();
        // All cookies are cleared before the new MYSAPSSO2 cookie is set, so a cookie left from an
        // earlier session is not sent along with the new ticket.
        manager.setAcceptCookie(true);
        manager.removeAllCookies(null);
        String ssoCookieHeader = "MYSAPSSO2=" + loginAttemptMessage.Ticket + "; domain=" + Constants.CookieDomain + "; path=/";
        manager.setCookie(Constants.CookieDomain, ssoCookieHeader);
        Log.i(TAG, "domain = " + Constants.CookieDomain);


        String loginId = _loginId.getText().toString();
        Logger.Log(loginType, loginId,null, this);

        // LoginIdKey is what both push-registration paths check, so a token refresh before the
        // first login does not register with the push server.
        _preferences.edit().putString("LoginIdKey", _loginId.getText().toString()).apply();

        //attempt to register for GCM only if login name is set
        if (!TextUtils.isEmpty(loginId)) {
            // Registration runs on its own thread and is not awaited; the springboard opens and
            // this activity finishes whatever its outcome.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SendRegistrationIDToBackend();
                }
            }).start();
        }

        Intent intent = new Intent(this, SpringboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        finish();
    }
    /**
     * Every transport or HTTP error ends in the same generic alert; the details go only to the
     * log.
     */
    private void LoginResponseException(RetrofitError error) {
        Log.e(TAG, "Error calling url: " + error.getUrl());
        // Retrofit gives no response object when the request never got an HTTP reply, for example
        // on a network failure, so only the error message is logged then.
        if (error.getResponse() != null) {
            int statusCode = error.getResponse().getStatus();
            String message = error.getMessage();
            String reason = error.getResponse().getReason();

            Log.e(TAG, "Status: " + statusCode);
            Log.e(TAG, "Message: " + message);
            Log.e(TAG, "Reason: " + reason);
        } else {
            Log.e(TAG, error.getMessage());
        }
        _messageText.setText("");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Oops!")
                .setMessage("Something went wrong. Please try again.")
                .setPositiveButton("OK", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same request as the manual login, but the credentials come from the values LoginResponse
     * saved and the reply is tagged "AutomaticLogin"; a refused login brings the user back to the
     * form.
     */
    public void AttemptAutomaticLogin() {
        _messageText.setText("Please Wiat...");
        String appVersion = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The same preference file as _preferences, opened again by name.
        SharedPreferences appPreferences = getSharedPreferences(Constants.SharedPreferencesKey, Context.MODE_PRIVATE);

        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(Constants.UkServiceEndpoint)
                .build();
        LoginAPI api = adapter.create(LoginAPI.class);
        LoginModel login = new LoginModel();
        login.LoginId = appPreferences.getString("loginId", "");
        login.Password = appPreferences.getString("password", "");
        login.AppVersion = appVersion;
        login.UkDeviceToken = _UKDeviceToken;

        api.userLogin(login,  new Callback<LoginAttemptMessage>() {
            @Override
            public void success(LoginAttemptMessage loginAttemptMessage, Response response) {
                LoginResponse("AutomaticLogin", loginAttemptMessage);
            }

            @Override
            public void failure(RetrofitError error) {
                LoginResponseException(error);
            }
        });

    }

    /**
     * Static so other activities can call it; a NullPointerException, for example from a window
     * with no decor view, is logged instead of crashing.
     */
    public static void HideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        try{
            inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
        catch(NullPointerException npe)
        {
            Log.e(TAG, "Could not hide soft keyboard");
        }
    }

    /**
     * Builds the push registration from preference values only: the Firebase token stored by
     * MyFirebaseInstanceIDService, the login id saved just before, and the hashed device id.
     */
    private void SendRegistrationIDToBackend() {

        // Empty when onTokenRefresh has not yet stored a token; the request is still sent with the
        // empty value.
        String deviceToken = _preferences.getString("DeviceToken", "");

        //create message object from stored variables
        GCMClient gcmClient = new GCMClient();

        gcmClient.UserID = _preferences.getString("LoginIdKey", "");
        gcmClient.GCMDeviceToken = deviceToken;
        gcmClient.UKDeviceToken = _preferences.getString("UkDeviceToken", "");

        Log.i(TAG, "client.UserID:" + gcmClient.UserID);
        Log.i(TAG, "client.GCMDeviceToken: " + gcmClient.GCMDeviceToken);
        Log.i(TAG, "client.UKDeviceToken: " + gcmClient.UKDeviceToken);

        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(Constants.GCM_SERVER_ADDRESS)
                .build();

        GCMAPI gcmApi = adapter.create(GCMAPI.class);
        gcmApi.registerToServer(gcmClient, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

                StringBuilder sb = new StringBuilder();
                try {
                    // The body is read line by line and joined without separators, only so that it
                    // can be logged.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
                    String line;
                    try {
                        while((line=reader.readLine()) != null){
                            sb.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Log.i(TAG, "GCM Registration complete: " +  sb.toString());   }

            @Override
            public void failure(RetrofitError error) {
                // A null response means no HTTP reply was received, so there is no status or body
                // to log.
                if (error != null && error.getResponse() != null) {
                    Log.e(TAG, "GCM registration failed, status: " + error.getResponse().getStatus());
                    Log.e(TAG, "GCM registration failed, reason: " + error.getResponse().getReason());
                    Log.e(TAG, "GCM registration failed, url: " + error.getResponse().getUrl());
                    Log.e(TAG, "GCM registration failed, body: " + error.getResponse().getBody());
                    Log.e(TAG, "GCM registration failed, content: " + error);
                } else {
                    Log.e(TAG, "GCM registration failed. No response object available.");
                }

            }
        });
    }

}
