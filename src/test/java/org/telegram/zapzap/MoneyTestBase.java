/*
 * Base for the money screens' tests: before each test it seeds the backend and signs in as user 1,
 * and waitFor polls the main looper until a condition holds.
 */
package org.telegram.zapzap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

import stubs.backend.BackendServer;

/** The money screens' tests: the backend stand-in from its seed, signed in as its user 1. */
public abstract class MoneyTestBase {

    @Before
    public void signIn() {
        // Reset after start, so rows written by earlier tests are gone.
        BackendServer.ensureStarted();
        BackendServer.reset();
        TLRPC.User user = new TLRPC.User();
        user.id = 1;
        user.first_name = "Maria";
        user.last_name = "Souza";
        user.phone = "5511990000001";
        UserConfig.setCurrentUser(user);
    }

    /** Runs the main looper (where the app's HTTP answers arrive) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds with 50 ms sleeps, about 10 s; idle runs only what is due and does not
        // move the clock.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // One last check after the final round, failing with "timed out".
        assertTrue("timed out", condition.call());
    }
}
