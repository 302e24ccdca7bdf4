/*
 * Robolectric tests for the discover map screen, each opened from the launcher's discover menu row
 * or from a given intent, after the device location is reported. Stored preferences for gender
 * ("sexoNovo") and seen slides ("mapa11") decide what the screen does. It either places markers
 * for people of the chosen gender or sends a first-time user through Form and WelcomeMapa. The
 * tests also cover the radar mode, which hands a tapped point to ZapTinder2, and a denied location
 * permission, which ends in an explanatory dialog and a closed screen. Backend calls are checked
 * to go out without a cleartext request to the users endpoint.
 */
package org.telegram.zapzap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.LaunchActivity;
import org.telegram.zapzap.tinder.Form;
import org.telegram.zapzap.tinder.ZapTinder2;
import org.telegram.zapzap.welcome.WelcomeMapa;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ZapMapaDescubra2Test {

    private Context app;

    @Before
    public void setUp() {
        // Resets the map test helper and grants permissions before each test, so that each test
        // starts from the same location setup.
        MapasTeste.inicia();
        MapasTeste.permite();
        app = RuntimeEnvironment.getApplication();
    }

    private void preferencias(String sexo, boolean slidesVistos) {
        // apply() writes the preferences to memory at once, so the screen built afterwards already
        // sees them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sexoNovo", sexo).putBoolean("mapa11", slidesVistos).apply();
    }

    /** Opens the discover map from the launcher's menu; the device then reports its place. */
    private ZapMapaDescubra2 abre(Intent intent) {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.openMenuRow(LaunchActivity.MENU_DISCOVER);
        Intent aberto = shadowOf(launch).getNextStartedActivity();
        assertEquals(ZapMapaDescubra2.class.getName(), aberto.getComponent().getClassName());
        ZapMapaDescubra2 screen = Robolectric.buildActivity(ZapMapaDescubra2.class, intent == null ? aberto : intent).setup().get();
        MapasTeste.local(-23.5610, -46.6560);
        return screen;
    }

    private static GoogleMap mapa(ZapMapaDescubra2 screen) {
        // Reaches the GoogleMap through the MapView of the fragment with id R.id.map.
        return ((MapView) screen.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getMap();
    }

    @Test
    public void peopleNearMeOfTheChosenGenderAndTheirChat() throws Exception {
        preferencias("M", true);
        UserConfig.getCurrentUser().id = 1; // maria, so that Bruno (a man) is one of the others
        ZapMapaDescubra2 screen = abre(null);
        final GoogleMap map = mapa(screen);
        MapasTeste.ate(() -> MapasTeste.marcador(map, "Ana") != null);
        // Bruno must not be shown, because the chosen gender "M" filters him out.
        assertNull(MapasTeste.marcador(map, "Bruno"));
        assertNull(BackendServer.find("cleartext", "path", "/zapmapa_novo_users2.php"));
        Marker ana = MapasTeste.marcador(map, "Ana");
        // A woman's marker uses the ic_mulher icon.
        assertEquals(R.drawable.ic_mulher, ana.getIcon().getResourceId());

        map.performMarkerClick(ana);
        Dialog janela = ShadowDialog.getLatestDialog();
        assertEquals("Ana", ((TextView) janela.findViewById(R.id.titulo)).getText().toString());
        janela.findViewById(R.id.dialogButtonEntrar).performClick();
        // The Entrar button opens the person's chat through a zap:resolve link with her username
        // as the domain.
        assertEquals("zap:resolve?profile=n&domain=anaclara", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void firstOpeningAsksTheGenderAndShowsTheSlides() {
        // "0" means no gender has been chosen yet, and false means the slides have not been seen.
        preferencias("0", false);
        ZapMapaDescubra2 screen = abre(null);
        // The map screen closes itself and starts Form and WelcomeMapa instead. A set is used
        // because their start order is not checked.
        assertTrue(screen.isFinishing());
        Set<String> abertas = new HashSet<>();
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
            abertas.add(i.getComponent().getClassName());
        }
        assertEquals(new HashSet<>(Arrays.asList(Form.class.getName(), WelcomeMapa.class.getName())), abertas);

        Form form = Robolectric.buildActivity(Form.class).setup().get();
        form.findViewById(R.id.form_ok).performClick();
        // Pressing OK with no gender chosen only shows a toast and stores nothing.
        assertEquals(app.getString(R.string.Z_EscolhaSexo), ShadowToast.getTextOfLatestToast());
        ((RadioButton) form.findViewById(R.id.form_homem)).setChecked(true);
        form.findViewById(R.id.form_ok).performClick();
        // Choosing the man option stores "H" and reopens the map screen.
        assertEquals("H", PreferenceManager.getDefaultSharedPreferences(app).getString("sexoNovo", "0"));
        assertEquals(ZapMapaDescubra2.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutLocationPermissionTheMapTellsWhyAndCloses() {
        preferencias("M", true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<ZapMapaDescubra2> controller = Robolectric.buildActivity(ZapMapaDescubra2.class).setup();
        String[] pedidas = shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions;
        // Answers the screen's own request, using request code 1 and the permissions it asked for,
        // with a denial.
        controller.get().onRequestPermissionsResult(1, pedidas, new int[]{PackageManager.PERMISSION_DENIED});
        // Pausing and resuming lets the screen react to the denied result.
        controller.pause().resume();

        Dialog aviso = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.Z_SemPermissao), ((TextView) aviso.findViewById(android.R.id.message)).getText().toString());
        aviso.dismiss();
        // Idling the looper runs the dismiss handling, which finishes the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void radarShowsThePeopleAtTheTappedPoint() throws Exception {
        preferencias("M", true);
        // The radar extras switch the map to choosing a point, with groups and users both
        // included.
        Intent radar = new Intent(app, ZapMapaDescubra2.class).putExtra("radar", true).putExtra("grupos", true).putExtra("usuarios", true);
        ZapMapaDescubra2 screen = abre(radar);
        mapa(screen).performMapClick(new LatLng(-23.5000, -46.6000));
        Intent tinder = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZapTinder2.class.getName(), tinder.getComponent().getClassName());
        // The latitude passed on is the tapped point's -23.5, not the device's reported -23.561.
        assertEquals(-23.5, tinder.getDoubleExtra("minhaLat", 0), 1e-9);

        final ZapTinder2 pessoas = Robolectric.buildActivity(ZapTinder2.class, tinder).setup().get();
        // Waits until ZapTinder2 has loaded and shows Ana as its first person.
        MapasTeste.ate(() -> "Ana".contentEquals(((TextView) pessoas.findViewById(R.id.tinder_nome)).getText()));
        assertNull(BackendServer.find("cleartext", "path", "/zapmapa_novo_users2.php"));
        pessoas.findViewById(R.id.tinder_proximo).performClick();
        // After skipping Ana, the status shows the no-one-nearby text, so no other person is
        // expected at that point.
        assertEquals(app.getString(R.string.Z_NinguemPerto), ((TextView) pessoas.findViewById(R.id.tinder_status)).getText().toString());
    }
}
