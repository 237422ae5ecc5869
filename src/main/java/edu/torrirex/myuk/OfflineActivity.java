/*
 * Screen shown while the device is offline that closes itself once a network connection returns.
 * It registers a connectivity broadcast receiver in onCreate and unregisters it in onDestroy; each
 * broadcast re-checks the state through the application object, and finish runs only when an
 * active network is connected.
 */
package edu.torrirex.myuk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class OfflineActivity extends AppCompatActivity {

    protected MyUKApplicationClass app;

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkConnectivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);
        app = (MyUKApplicationClass) getApplication();
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void checkConnectivity() {
        if (app.GetConnectedStatus()) {
            finish();
        }
    }
}
