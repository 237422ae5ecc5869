package edu.torrirex.myuk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import edu.torrirex.myuk.model.AndroidLog;
import edu.torrirex.myuk.stub.StubServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part for the tests: the stand-in server, starting recorded services, waiting on the main looper. */
final class TestHost {
    static final StubServer SERVER = new StubServer();

    static {
        try {
            SERVER.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        //Constants reads these when it is first used, after this
        System.setProperty("myuk.serviceEndpoint", "http://127.0.0.1:" + SERVER.getPort() + "/zAPPS/MyUkServices/");
        System.setProperty("myuk.pushServer", "http://127.0.0.1:" + SERVER.getPort());
    }

    private static boolean serverUp = true;

    private TestHost() {
    }

    /** Brings the server back up and empty, and puts Google Play services on the device. */
    static void reset() throws Exception {
        if (!serverUp) {
            SERVER.start(SERVER.getPort());
            serverUp = true;
        }
        SERVER.logs.clear();
        SERVER.registrations.clear();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app().getPackageManager()).installPackage(gms);
    }

    static void stopServer() {
        SERVER.stop();
        serverUp = false;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences preferences() {
        return app().getSharedPreferences(Constants.SharedPreferencesKey, Context.MODE_PRIVATE);
    }

    /** Builds and starts each service the app asked for, as the system would. */
    @SuppressWarnings("unchecked")
    static void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** The log in the next write the app handed to LoggerService, or null. */
    static AndroidLog nextLog() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (LoggerService.ACTION_WRITE.equals(intent.getAction())) {
                return intent.getParcelableExtra(LoggerService.PARAM_IN_LOG);
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
