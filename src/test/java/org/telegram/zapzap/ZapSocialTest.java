package org.telegram.zapzap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

import ru.ifsoft.network.app.App;
import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ZapSocialTest {

    private void runUntil(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private String link() {
        Map<String, String> row = BackendServer.find("social", "id_zap", "601");
        return row == null ? null : row.get("id_social");
    }

    @Test
    public void theCompanionAccountIsSignedUpAndLinkedFromTheMainScreen() throws Exception {
        BackendServer.ensureStarted();
        // the process's companion account client starts from nothing, on this test's device
        java.lang.reflect.Field app = App.class.getDeclaredField("instance");
        app.setAccessible(true);
        app.set(null, null);
        TLRPC.User me = new TLRPC.User();
        me.id = 601;
        me.first_name = "Caio";
        me.last_name = "Lima";
        me.username = "caio";
        UserConfig.setCurrentUser(me);

        // The first start after install resets the link.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        runUntil(() -> link() != null);
        assertEquals("0", link());

        // The next start finds no account for the user, signs one up and links it, and sends the device's position.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-23.5505);
        here.setLongitude(-46.6333);
        here.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        runUntil(() -> !"0".equals(link()));
        Map<String, String> account = BackendServer.find("social_contas", "username", "caio");
        assertNotNull(account);
        assertEquals("Caio Lima", account.get("fullname"));
        assertEquals(account.get("accountId"), link());
        assertEquals(Long.parseLong(account.get("accountId")), App.getInstance().getId());
        assertNull(BackendServer.find("cleartext", "path", "/get_social.php"));
        assertNull(BackendServer.find("cleartext", "path", "/update_social.php"));
        runUntil(() -> account.get("lat") != null);
        assertEquals(-23.5505, Double.parseDouble(account.get("lat")), 1e-6);
    }
}
