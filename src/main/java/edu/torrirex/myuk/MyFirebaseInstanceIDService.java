package edu.torrirex.myuk;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FirebaseInstanceID";

    @Override
    public void onTokenRefresh() {
        //get updated instanceID token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);


        SharedPreferences app_preferences = getSharedPreferences(Constants.SharedPreferencesKey, 0);
        SharedPreferences.Editor editor = app_preferences.edit();
        editor.putString("DeviceToken", refreshedToken);
        editor.apply();

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        //sending the new device token to a server is not implemented
    }
}
