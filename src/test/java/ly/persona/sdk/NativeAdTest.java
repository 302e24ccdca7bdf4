package ly.persona.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import ly.persona.sdk.listener.NativeAdListener;
import ly.persona.sdk.model.PersonaError;
import stubs.backend.BackendServer;

/** The Persona SDK's failure without a network (no fill: MediationTest, through the app's adapter). */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    /**
     * A one-element array so the anonymous listener can store the error; it stays null until
     * onAdFailed runs.
     */
    private final Throwable[] failure = new Throwable[1];
    private final NativeAdListener listener = new NativeAdListener() {
        @Override
        public void onAdFailed(Throwable error) {
            failure[0] = error;
        }
    };

    /**
     * Up to 300 rounds, each advancing the main looper 20 ms of simulated time and sleeping 20 ms
     * of real time, so about 6 s of real time at most. The final assertTrue fails the test if the
     * condition still does not hold.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    @Before
    public void init() throws Exception {
        BackendServer.ensureStarted();
        // Both callbacks set the flag, so a failed init also ends the wait; readiness is then
        // required on its own through isReady().
        final boolean[] ready = new boolean[1];
        Personaly.init(RuntimeEnvironment.getApplication(), "YOUR_PERSONA_APP_ID", new Personaly.InitCallback() {
            @Override
            public void onSuccess() {
                ready[0] = true;
            }

            @Override
            public void onFailure(Throwable error) {
                ready[0] = true;
            }
        });
        waitFor(() -> ready[0] && Personaly.isReady());
    }

    @Test
    public void withoutNetworkTheLoadFailsWithNetworkError() throws Exception {
        // the SDK checks the network of the context it was started with, which outlives this test
        ConnectivityManager cm = (ConnectivityManager) Personaly.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            NativeAd.get("YOUR_PERSONA_AD_ID").setListener(listener).load();
            waitFor(() -> failure[0] != null);
            // The test expects error code 3 for this case.
            assertEquals(3, ((PersonaError) failure[0]).getErrorCode());
        } finally {
            // Runs in finally, so later tests get the saved network back even when this one fails.
            shadowOf(cm).setActiveNetworkInfo(network);
        }
    }
}
