/*
 * Robolectric tests for the check-in map (ZapMapa). abre opens the groups map from
 * LaunchActivity's menu, then switches to the check-ins screen, and the tests find markers by user
 * handle through MapasTeste.marcador. Action-bar item 5 opens a dialog whose EditText holds the
 * check-in text. With text, the positive button posts it and a new fragment with the new marker
 * takes the top. With no text, the fragment stays and the Z_DeveDigitarMsg toast shows. Clicking a
 * check-in marker opens a dialog whose negative button leads to a ChatActivity with that marker's
 * user. Results are checked in the backend's 'checkins' and 'cleartext' tables.
 */
package org.telegram.zapzap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.LaunchActivity;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ZapMapaTest {

    /**
     * Set by abre; topo and mapa read it, so both need abre to have run first.
     */
    private LaunchActivity launch;

    @Before
    public void setUp() {
        MapasTeste.inicia();
        MapasTeste.local(-23.5610, -46.6560);
    }

    private void abre() {
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.openMenuRow(LaunchActivity.MENU_MAP);
        topo().getActionBar().getMenu().getItem(9).performClick(); // from the groups map to the check-ins near me
    }

    /**
     * The last fragment on the stack is the one on screen.
     */
    private BaseFragment topo() {
        List<BaseFragment> stack = launch.getFragmentsStack();
        return stack.get(stack.size() - 1);
    }

    /**
     * Looked up again on each call, because posting a check-in puts a new fragment on top with its
     * own MapView.
     */
    private GoogleMap mapa() {
        return ((MapView) topo().getFragmentView().findViewById(R.id.map_view)).getMap();
    }

    @Test
    public void checkinsNearMeAreMarkersAndANewOneIsPosted() throws Exception {
        abre();
        // Kept so the test can tell when the post has replaced the top fragment.
        final ZapMapa primeiro = (ZapMapa) topo();
        MapasTeste.ate(() -> MapasTeste.marcador(mapa(), "@anaclara") != null);
        assertNull(MapasTeste.marcador(mapa(), "@bruno")); // bruno's check-in is in Rio, not near
        assertNull(BackendServer.find("cleartext", "path", "/zapmapa.php"));

        topo().getActionBar().actionBarMenuOnItemClick.onItemClick(5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Almoço aqui");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Both must hold: a different fragment on top, and a @bruno marker that was absent near
        // the device before the post. Its latitude must be the device's -23.5610 from setUp.
        MapasTeste.ate(() -> topo() != primeiro && MapasTeste.marcador(mapa(), "@bruno") != null);
        assertEquals(-23.5610, MapasTeste.marcador(mapa(), "@bruno").getPosition().latitude, 1e-6);
        // The server holds this same lock while an endpoint runs, so the row is read only when no
        // endpoint is changing it.
        synchronized (BackendServer.lock()) {
            Map<String, String> novo = BackendServer.find("checkins", "msg", "Almoço aqui");
            // Stored fields are strings, so the user id is compared as "3".
            assertEquals("3", novo.get("id_usuario"));
        }
    }

    @Test
    public void emptyCheckinIsNotPosted() throws Exception {
        abre();
        MapasTeste.ate(() -> MapasTeste.marcador(mapa(), "@anaclara") != null);
        ZapMapa mapa = (ZapMapa) topo();
        mapa.getActionBar().actionBarMenuOnItemClick.onItemClick(5);
        // The positive button is pressed without typing anything, so the check-in text is empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapasTeste.ate(() -> launch.getString(R.string.Z_DeveDigitarMsg).equals(ShadowToast.getTextOfLatestToast()));
        // Identity check: an empty check-in must not replace the fragment.
        assertTrue(topo() == mapa);
    }

    @Test
    public void checkinMarkerOpensAChatWithItsUser() throws Exception {
        abre();
        MapasTeste.ate(() -> MapasTeste.marcador(mapa(), "@anaclara") != null);
        Marker ana = MapasTeste.marcador(mapa(), "@anaclara");
        // performMarkerClick must report the click as handled.
        assertTrue(mapa().performMarkerClick(ana));
        // The negative button of the marker's dialog is the one that leads to the chat.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        MapasTeste.ate(() -> topo() instanceof ChatActivity);
        assertNotNull(((ChatActivity) topo()).getCurrentUser());
        assertEquals("anaclara", ((ChatActivity) topo()).getCurrentUser().username);
    }
}
