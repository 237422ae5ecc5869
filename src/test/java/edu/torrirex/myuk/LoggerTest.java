/*
 * Robolectric tests of Logger against StubServer. A log written while the server is up reaches
 * /log and is not kept locally. One written while it is down is kept in LoggerDataSource, stays a
 * single row through a flush that fails again, and is sent and deleted by a flush once the server
 * is back.
 */
package edu.torrirex.myuk;

import static edu.torrirex.myuk.TestHost.SERVER;
import static edu.torrirex.myuk.TestHost.app;
import static edu.torrirex.myuk.TestHost.await;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import edu.torrirex.myuk.db.LoggerDataSource;
import edu.torrirex.myuk.helper.Logger;
import edu.torrirex.myuk.model.AndroidLog;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    private LoggerDataSource dataSource;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        dataSource = new LoggerDataSource(app());
    }

    @Test
    public void logIsPostedToTheServer() throws Exception {
        Logger.Log("Test", "student", "{\"n\":1}", app());
        // Robolectric records service starts without running them, so the log write only happens
        // once they are built and started here.
        TestHost.runStartedServices();

        await(() -> SERVER.logs.size() == 1);
        assertEquals("Test", SERVER.logs.get(0).get("Type").getAsString());
        assertEquals("student", SERVER.logs.get(0).get("UserId").getAsString());
        assertEquals(0, dataSource.getAll().size());
    }

    @Test
    public void failedLogIsKeptOnceAndAFlushSendsAndDeletesIt() throws Exception {
        TestHost.stopServer();
        Logger.Log("Kept", "student", null, app());
        TestHost.runStartedServices();
        await(() -> dataSource.getAll().size() == 1);

        //a kept log that fails again on flush is not stored twice
        Logger.FlushSavedLogs(app());
        TestHost.runStartedServices();
        // A fixed one-second wait instead of await, because the expected state, one kept log,
        // already holds before the flush and await would return at once.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<AndroidLog> kept = dataSource.getAll();
        assertEquals(1, kept.size());
        assertEquals("Kept", kept.get(0).getType());

        // reset restarts the stopped server on its old port and empties it, so this flush
        // succeeds.
        TestHost.reset();
        Logger.FlushSavedLogs(app());
        TestHost.runStartedServices();
        await(() -> dataSource.getAll().isEmpty());
        assertEquals(1, SERVER.logs.size());
        assertEquals("Kept", SERVER.logs.get(0).get("Type").getAsString());
    }
}
