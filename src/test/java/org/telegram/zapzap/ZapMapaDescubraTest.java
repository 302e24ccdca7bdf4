/*
 * Robolectric tests for the group-discovery map. Each test opens a map screen near the device
 * position set in setUp and waits for a marker at a known group position. It then checks that
 * /zapmapa_novo.php has no 'cleartext' row, which the backend adds for each Basic-auth call over
 * plain HTTP. Last, it clicks the marker and reads the chat_id extra of the next started activity.
 * One path starts from LaunchActivity's map menu row; the other builds GroupMaps directly with a
 * place given as s_lat/s_lng string extras.
 */
package org.telegram.zapzap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.R;
import org.telegram.ui.LaunchActivity;
import org.telegram.zapzap.zapgrupos.DescZapGrupos;
import org.telegram.zapzap.zapgrupos.GroupMaps;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ZapMapaDescubraTest {

    @Before
    public void setUp() {
        MapasTeste.inicia();
        MapasTeste.local(-23.5610, -46.6560);
    }

    /**
     * Returns the first marker on the map whose position equals a LatLng built from lat and lng,
     * or null when none does. The match goes through LatLng.equals, so the coordinates must be the
     * ones the screen placed, not merely close to them.
     */
    private static Marker em(GoogleMap map, double lat, double lng) {
        for (Marker m : map.getMarkers()) {
            if (m.getPosition().equals(new LatLng(lat, lng))) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void groupMarkerNearMeOpensTheGroupDetail() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.openMenuRow(LaunchActivity.MENU_MAP);
        // The map screen opened by the menu row is the first fragment on the stack, and its
        // R.id.map_view holds the MapView.
        final GoogleMap map = ((MapView) launch.getFragmentsStack().get(0).getFragmentView().findViewById(R.id.map_view)).getMap();
        MapasTeste.ate(() -> em(map, -23.5505, -46.6333) != null);
        assertNull(BackendServer.find("cleartext", "path", "/zapmapa_novo.php"));

        map.performMarkerClick(em(map, -23.5505, -46.6333));
        Intent detalhe = shadowOf(launch).getNextStartedActivity();
        assertEquals(DescZapGrupos.class.getName(), detalhe.getComponent().getClassName());
        // The marker at -23.5505, -46.6333 must lead to the group whose chat_id is 1001; 0 would
        // mean the extra was missing.
        assertEquals(1001, detalhe.getIntExtra("chat_id", 0));
    }

    @Test
    public void placeFromTheAdShowsTheGroupsAroundIt() throws Exception {
        // Coordinates are passed as strings, and the place's own marker sits exactly at these
        // values.
        Intent intent = new Intent().putExtra("s_lat", "-22.9000").putExtra("s_lng", "-43.1700");
        GroupMaps screen = Robolectric.buildActivity(GroupMaps.class, intent).setup().get();
        final GoogleMap map = ((MapView) screen.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getMap();
        MapasTeste.ate(() -> em(map, -22.9068, -43.1729) != null);
        assertNull(BackendServer.find("cleartext", "path", "/zapmapa_novo.php"));

        assertFalse(map.performMarkerClick(em(map, -22.9000, -43.1700))); // the place itself is no group
        map.performMarkerClick(em(map, -22.9068, -43.1729));
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity is read only once.
        assertEquals(1002, shadowOf(screen).getNextStartedActivity().getIntExtra("chat_id", 0));
    }
}
