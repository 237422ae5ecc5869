/*
 * Builds log records and hands them to LoggerService through intents. The public Log fills an
 * AndroidLog from the caller's type, user and payload, plus device and version values read from
 * shared preferences. It stamps the record with the current time and starts the service with
 * ACTION_WRITE. FlushSavedLogs starts the same service with ACTION_FLUSH, but only when a network
 * is connected or connecting.
 */
package edu.torrirex.myuk.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import edu.torrirex.myuk.Constants;
import edu.torrirex.myuk.LoggerService;
import edu.torrirex.myuk.model.AndroidLog;

import java.util.Date;

public class Logger {

    public static void Log(String type, String userId, String payload, Context ctx) {
        Log.i("Logger", "Sending log for user: " + userId);

        SharedPreferences preferences = ctx.getSharedPreferences(Constants.SharedPreferencesKey, Context.MODE_PRIVATE);
        // Missing preference keys fall back to empty strings, so these fields are never null.
        String ukDeviceToken = preferences.getString("UkDeviceToken", "");
        String deviceToken = preferences.getString("DeviceToken", "");
        String hardwareVersion = preferences.getString("HardwareVersion", "");
        String osVersion = preferences.getString("OsVersion", "");
        String appVersion = preferences.getString("AppVersion", "");

        AndroidLog log = new AndroidLog();
        log.setType(type);
        // An empty or null user id is sent as null rather than as an empty string.
        log.setUserId(TextUtils.isEmpty(userId) ? null : userId);
        log.setPayload(payload);
        log.setUkDeviceToken(ukDeviceToken);
        log.setDeviceToken(deviceToken);
        log.setCreated(new Date());
        log.setHardwareVersion(hardwareVersion);
        log.setOsVersion(osVersion);
        log.setAppVersion(appVersion);

        Log(log, ctx);
    }

    private static void Log(AndroidLog log, Context ctx) {
        Intent intent = new Intent(ctx, LoggerService.class);
        intent.setAction(LoggerService.ACTION_WRITE);
        // The log travels as a Parcelable extra, so AndroidLog's parcel code runs here and needs
        // the created date to be set.
        intent.putExtra(LoggerService.PARAM_IN_LOG, log);
        ctx.startService(intent);
    }

    public static void FlushSavedLogs(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        boolean isConnected = networkInfo != null &&
                networkInfo.isConnectedOrConnecting();

        if (isConnected) {
            Intent intent = new Intent(ctx, LoggerService.class);
            intent.setAction(LoggerService.ACTION_FLUSH);
            ctx.startService(intent);
        }
    }
}
