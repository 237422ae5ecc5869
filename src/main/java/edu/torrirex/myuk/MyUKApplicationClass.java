/*
 * Application-wide helpers that activities reach through the application object: device-info
 * setup, a connectivity check, a Play services check and clearing of stored data. setDeviceInfo
 * fills the shared preference file with a device token made from a per-install random UUID hashed
 * to MD5 hex, the hardware model, and the current OS and app versions. The UUID lives in its own
 * preference file and a static cache, so ClearAuthorizationData, which clears only the shared
 * file, leaves it intact and the same token is produced again on the next setup.
 */
package edu.torrirex.myuk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

public class MyUKApplicationClass extends Application {

    private static final String TAG = "myUKApplicationClass";
    /**
     * Holds the result of the most recent GetConnectedStatus call, shared by all callers.
     */
    public static boolean connectedStatus;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    /**
     * Cache for GetId, filled on first use and kept for the life of the process.
     */
    private static String uniqueID = null;


	public void setDeviceInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Constants.SharedPreferencesKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // The token and the hardware model are written only when missing, so they survive later
        // starts unless the shared file is cleared.
        if (!preferences.contains("UkDeviceToken")) {
            editor.putString("UkDeviceToken", md5(GetId(context)));
        }

        if (!preferences.contains("HardwareVersion")) {
            // Spaces are removed from both parts before joining, so a manufacturer "Acme Corp"
            // with model "X 1" is stored as "AcmeCorpX1".
            String model = String.format("%s%s", Build.MANUFACTURER.replace(" ", ""), Build.MODEL.replace(" ",""));
            editor.putString("HardwareVersion", model);
        }

        // the OS and app versions change with updates, so they are stored again at each start
        String os = String.format(Locale.getDefault(), "%d", Build.VERSION.SDK_INT);
        editor.putString("OsVersion", os);

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            editor.putString("AppVersion", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException ne) {
            Log.e(TAG, "Could not retrieve version name");
            editor.putString("AppVersion", "");
        }

        // One apply commits every value set above together.
        editor.apply();
    }

    public boolean GetConnectedStatus() {
        boolean connected = false;


        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // Only the CONNECTED state counts, so a network that is still connecting is
                // reported as offline.
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    connected = true;
                }
            }

        }

        connectedStatus = connected;
        return connected;
    }

    public void ClearAuthorizationData(Context context) {
        context.getSharedPreferences(Constants.SharedPreferencesKey, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public int checkGooglePlayServices() {
        GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
        return gaa.isGooglePlayServicesAvailable(this);
    }

    public String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which decides the bytes that get hashed.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff"; a
                // value below 16 such as 10 gives "a" and is padded to "0a", so the 16 digest
                // bytes always give 32 hex characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, in which case the device token is stored as an
        // empty string.
        return "";
    }

    private String GetId(Context context) {
        // Looks in the static cache first, then in the dedicated preference file, and only creates
        // and saves a new random UUID when neither has one.
        if (uniqueID == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = sharedPreferences.getString(PREF_UNIQUE_ID, null);
            if(uniqueID == null) {
                uniqueID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                editor.apply();
            }
        }
        return uniqueID;
    }
}
