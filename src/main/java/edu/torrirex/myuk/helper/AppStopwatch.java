/*
 * Measures how long the app ran between Start and Stop using the monotonic elapsedRealtime clock.
 * It records the time through Logger as an AppClose log tied to the stored loginId.
 */
package edu.torrirex.myuk.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import edu.torrirex.myuk.Constants;

public class AppStopwatch {
    public static final String TAG = "AppStopWatch";
    private long startTimeMillis;

    public void Start() {
        startTimeMillis = SystemClock.elapsedRealtime();
    }

    /**
     * Start must run first. For example, Start at 10000 ms and Stop at 25500 ms sends the payload
     * {"ElapsedMilliseconds":15500}. Any exception is only written to logcat.
     */
    public void Stop(Context ctx) {
        try {
            long endTimeMillis = SystemClock.elapsedRealtime();
            long elapsedMilliseconds = endTimeMillis - startTimeMillis;

            SharedPreferences preferences = ctx.getSharedPreferences(Constants.SharedPreferencesKey, Context.MODE_PRIVATE);
            String loginId = preferences.getString("loginId", "");
            String message = "{\"ElapsedMilliseconds\":" + elapsedMilliseconds + "}";

            Logger.Log("AppClose", loginId, message, ctx);
        } catch (Exception e) {
            Log.e(TAG, "Error writing log: " + e.getMessage());
        }
    }
}
