/*
 * Runs PersonalyInterstitial the way MoPub mediation does: the factory creates it from its class
 * name, loadInterstitial receives appId and placementId as server extras, and the listener writes
 * the outcome into a one-slot array that load waits on. The placement id decides the backend's
 * answer, so one placement loads and one without campaigns fails with UNSPECIFIED.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mopub.mobileads.factories.CustomEventInterstitialFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

/** The Persona interstitial as MoPub's mediation runs it: created by class name and loaded. */
@RunWith(RobolectricTestRunner.class)
public class PersonalyInterstitialTest {

    /**
     * One slot holding either "loaded" or the failing code's name; JUnit creates a new instance
     * per test, so it starts null in each.
     */
    private final String[] events = new String[1];

    @Before
    public void setUp() {
        BackendServer.ensureStarted();
        BackendServer.reset();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /**
     * Returns only after a load or fail callback has written the slot; the other callbacks record
     * nothing.
     */
    private CustomEventInterstitial load(String placementId) throws Exception {
        // Going through the factory checks that the adapter can be instantiated reflectively from
        // its name.
        CustomEventInterstitial interstitial = CustomEventInterstitialFactory.create(PersonalyInterstitial.class.getName());
        Map<String, String> extras = new HashMap<>();
        extras.put("appId", "YOUR_PERSONA_APP_ID");
        extras.put("placementId", placementId);
        interstitial.loadInterstitial(RuntimeEnvironment.getApplication(), new CustomEventInterstitial.CustomEventInterstitialListener() {
            @Override public void onInterstitialLoaded() { events[0] = "loaded"; }
            @Override public void onInterstitialFailed(MoPubErrorCode code) { events[0] = code.name(); }
            @Override public void onInterstitialShown() { }
            @Override public void onInterstitialClicked() { }
            @Override public void onInterstitialImpression() { }
            @Override public void onLeaveApplication() { }
            @Override public void onInterstitialDismissed() { }
        }, new HashMap<String, Object>(), extras);
        // Waits up to about six seconds; waitFor fails the test if neither callback fired.
        waitFor(() -> events[0] != null);
        return interstitial;
    }

    @Test
    public void campaignFillsTheInterstitial() throws Exception {
        load("persona-interstitial");
        assertEquals("loaded", events[0]);
    }

    @Test
    public void placementWithoutCampaignsFails() throws Exception {
        load("no-campaigns");
        // code.name() is the enum constant's name, so this expects MoPubErrorCode.UNSPECIFIED.
        assertEquals("UNSPECIFIED", events[0]);
    }
}
