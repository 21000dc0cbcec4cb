/*
 * Gives the tests three shared steps. The first starts a BackendServer and points the app at it
 * through a system property. The second stores the seeded user in the app's local database and
 * opens a session for it. The third is a polling wait that keeps running the main looper until a
 * condition holds or ten seconds pass.
 */
package in.ixrofen.ixrofen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import in.ixrofen.ixrofen.d.DatabaseHelper;
import in.ixrofen.ixrofen.d.SessionManager;

import in.ixrofen.backend.BackendServer;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** What the tests share: the backend stand-in pointed at, and a bounded wait on the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the backend stand-in on a free port and points the app's requests at it. */
    public static BackendServer startBackend() throws java.io.IOException {
        BackendServer server = new BackendServer(0);
        // The port is read from the running server, so the property always carries the port
        // actually in use for this test.
        System.setProperty("ixrofen.backend", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** Stores the stand-in's seeded user and logs it in, as signing in does. */
    public static void logInSeededUser() {
        // This is the same Robolectric application the activities run in, so what is stored here
        // is what they later read.
        Context app = RuntimeEnvironment.getApplication();
        new DatabaseHelper(app).insertUser("1", "Ravi Kumar", "9876543210", "ravi@example.com", "12 MG Road",
                "Hyderabad", "Telangana", "500001");
        new SessionManager(app).createLoginSession("1", "Ravi Kumar", "9876543210", "ravi@example.com");
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is in wall-clock time because the polled work, such as replies from the
        // server, runs on other threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper runs before the first check, so a condition that becomes true through
            // tasks already posted returns without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that turns true on the
            // last pass still passes; fail throws and ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The short sleep gives background threads time to post their results between
                // looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure and is not swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
