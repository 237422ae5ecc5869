/*
 * Keeps the push server's registration in step with the Firebase instance token. When Firebase
 * reports a new token, it is stored under "DeviceToken" in the shared preferences, where
 * LoginActivity also reads it, and is then posted to the push server with the stored login id and
 * device id. Registration is skipped while no login id is stored, in which case LoginActivity
 * sends the stored token after the next successful login.
 */
package edu.torrirex.myuk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import edu.torrirex.myuk.helper.GCMAPI;
import edu.torrirex.myuk.model.GCMClient;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FirebaseInstanceID";

    @Override
    public void onTokenRefresh() {
        //get updated instanceID token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Firebase calls this when a token is first created and whenever it changes.
        Log.d(TAG, "Refreshed token: " + refreshedToken);


        SharedPreferences app_preferences = getSharedPreferences(Constants.SharedPreferencesKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = app_preferences.edit();
        editor.putString("DeviceToken", refreshedToken);
        // The token is stored before any send so that a registration skipped for lack of a login
        // id can still be completed later from LoginActivity.
        editor.apply();

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        SharedPreferences app_preferences = getSharedPreferences(Constants.SharedPreferencesKey, Context.MODE_PRIVATE);
        String loginId = app_preferences.getString("LoginIdKey", "");

        //register with the push server only if a login id is stored
        if (TextUtils.isEmpty(loginId)) {
            return;
        }

        GCMClient gcmClient = new GCMClient();
        gcmClient.UserID = loginId;
        gcmClient.GCMDeviceToken = token;
        gcmClient.UKDeviceToken = app_preferences.getString("UkDeviceToken", "");

        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(Constants.GCM_SERVER_ADDRESS)
                .build();
        // The send is asynchronous, and a failure is only logged; there is no retry until the next
        // token refresh or login.
        adapter.create(GCMAPI.class).registerToServer(gcmClient, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                Log.i(TAG, "Token sent to the push server");
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "Sending the token failed: " + error.getMessage());
            }
        });
    }
}
