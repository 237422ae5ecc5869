/*
 * Sends log records to the web service in the background, keeps failed ones in a local store and
 * replays them on request. An intent with action "write" carries one AndroidLog extra, and "flush"
 * reads every stored log and resubmits each one through the same path. A stored log is known by
 * its nonzero id: on success it is deleted from the store, and on failure only logs with id 0 are
 * added, so replaying a stored log never adds it a second time.
 */
package edu.torrirex.myuk;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import edu.torrirex.myuk.db.LoggerDataSource;
import edu.torrirex.myuk.helper.LoggerAPI;
import edu.torrirex.myuk.model.AndroidLog;

import java.util.Iterator;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoggerService extends IntentService {
    public static final String ACTION_WRITE = "write";
    public static final String ACTION_FLUSH = "flush";

    public static final String PARAM_IN_LOG = "log";

    public static final String TAG = "LoggerService";

    public LoggerService() {super("LoggerService");}

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_WRITE.equals(action)) {
                writeLog(intent.getParcelableExtra(PARAM_IN_LOG));
            } else if (ACTION_FLUSH.equals(action)) {
                flushLogs();
            }
        }
    }

    /**
     * A new Retrofit adapter is built for each log; because a Callback is passed, the request runs
     * asynchronously and success or failure is handled after this method has returned.
     */
    private void writeLog(final AndroidLog log) {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(Constants.UkServiceEndpoint)
                .build();
        LoggerAPI loggerAPI = adapter.create(LoggerAPI.class);

        loggerAPI.logInfo(log, new Callback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                Log.i(TAG, "Log successful");
                if (log.getId() > 0) {
                    LoggerDataSource dataSource = new LoggerDataSource(getApplicationContext());
                    dataSource.deleteLog(log.getId());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (log.getId() == 0) {
                    //log failed, keep it unless it is already stored
                    LoggerDataSource dataSource = new LoggerDataSource(getApplicationContext());
                    dataSource.addLog(log);
                }
            }
        });
    }

    private void flushLogs() {
        LoggerDataSource loggerDataSource = new LoggerDataSource(getApplicationContext());
        List<AndroidLog> logs = loggerDataSource.getAll();
        // An empty store does nothing and sends no request.
        if (logs.size() > 0) {
            Iterator<AndroidLog> it = logs.iterator();
            while (it.hasNext()) {
                AndroidLog currentLog = it.next();
                // Each stored log has an id above zero, so a successful send deletes it and a
                // failed one stays in the store for the next flush.
                writeLog(currentLog);
            }
        }
    }
}
