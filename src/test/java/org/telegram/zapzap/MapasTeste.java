/*
 * Helpers shared by the map and scan tests: seed the backend and sign in as user 3, grant location
 * permissions, report one place on every location provider, run the main looper until a condition
 * holds and find a map marker by title. inicia comes first, since reset discards rows written
 * before it.
 */
package org.telegram.zapzap;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

import stubs.backend.BackendServer;

/** What the map and scan tests share: the backend, the signed-in user, the device's place, waiting. */
final class MapasTeste {

    /**
     * Only static helpers; no instances.
     */
    private MapasTeste() {
    }

    /** Backend as seeded; signed in as the backend's user 3 (bruno). */
    static void inicia() {
        // Started once and reset each time, so every test begins from the seeded rows.
        BackendServer.ensureStarted();
        BackendServer.reset();
        TLRPC.User user = new TLRPC.User();
        user.id = 3;
        user.username = "bruno";
        user.first_name = "Bruno";
        UserConfig.setCurrentUser(user);
    }

    /** The user allowed the app the device's location. */
    static void permite() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Location allowed, and every provider of the device at this place. */
    static Location local(double lat, double lng) {
        permite();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        // Every provider gets the same fix, so the screen sees the place whichever provider it
        // listens to; with no providers the result is null.
        for (String provider : lm.getAllProviders()) {
            last = new Location(provider);
            last.setLatitude(lat);
            last.setLongitude(lng);
            last.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(last);
        }
        return last;
    }

    /** Runs the main thread until the condition holds (answers come from the backend on other threads). */
    static void ate(Callable<Boolean> condicao) throws Exception {
        // A wall-clock deadline of 15 s; a condition already true returns after a single idle.
        long fim = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.call()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition met just in time
            // still passes.
            if (System.currentTimeMillis() > fim) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Returns the first marker with this title, or null when none matches.
     */
    static Marker marcador(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }
}
