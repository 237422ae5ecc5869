/*
 * Base for the app's screens: onCreate stores the application object in app, which onResume and
 * subclasses use, so app stays null until super.onCreate has run.
 */
package edu.torrirex.myuk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import edu.torrirex.myuk.helper.Logger;

public class BaseActivity extends AppCompatActivity {

    protected MyUKApplicationClass app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the manifest names MyUKApplicationClass as the
        // application.
        app = (MyUKApplicationClass) getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //without a connection show the offline screen, else send the logs kept while offline
        if (!app.GetConnectedStatus()) {
            startActivity(new Intent(this, OfflineActivity.class));
        } else {
            Logger.FlushSavedLogs(this);
        }
    }
}
