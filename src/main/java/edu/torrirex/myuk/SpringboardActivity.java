/*
 * Portal screen. It loads Constants.SpringBoardUrl into a WebView and times each visible stretch
 * with one AppStopwatch, started in onStart and stopped in onStop. Its logout menu item clears the
 * stored sign-in and goes back to LoginActivity.
 */
package edu.torrirex.myuk;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import edu.torrirex.myuk.helper.AppStopwatch;

public class SpringboardActivity extends BaseActivity {

    private final AppStopwatch _stopwatch = new AppStopwatch();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_springboard);

        //the SSO cookie set at sign-in goes with the request
        WebView webView = findViewById(R.id.springboardWeb);
        webView.loadUrl(Constants.SpringBoardUrl);
    }

    @Override
    protected void onStart() {
        super.onStart();
        _stopwatch.Start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // SpringboardActivityTest expects this to hand an AppClose log with ElapsedMilliseconds to
        // LoggerService.
        _stopwatch.Stop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.springboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.logout) {
            app.ClearAuthorizationData(this);

            Intent intent = new Intent(this, LoginActivity.class);
            // SpringboardActivityTest expects the login screen opened with this extra to show
            // empty fields and not sign in by itself.
            intent.putExtra("logout", true);
            // CLEAR_TOP removes any activities above an existing LoginActivity in the task, and
            // finish then drops the portal itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
