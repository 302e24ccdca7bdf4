/*
 * Robolectric tests for the link between the messenger user and an account on the companion social
 * network, made when LaunchActivity starts. signedInAs clears App's static instance and sets the
 * current user; link reads id_social from the backend's 'social' row for id_zap 601. The first
 * test expects a first start to store the link "0". A second start, with location permission and a
 * simulated GPS fix, must then sign up a 'social_contas' account, link its accountId and save the
 * position. The second test swaps App's Volley queue for one that counts sign-in requests, and
 * expects a taken name to cause exactly two sign-ins.
 */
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
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import ru.ifsoft.network.app.App;
import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ZapSocialTest {

    /**
     * Same polling as a wait with a 20-second deadline: each round sleeps 20 ms, then idles the
     * main looper 100 ms. It asserts nothing, so callers check the outcome afterwards.
     */
    private void runUntil(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Fixed to id_zap 601, the user of the first test; it returns null until that row exists.
     */
    private String link() {
        Map<String, String> row = BackendServer.find("social", "id_zap", "601");
        return row == null ? null : row.get("id_social");
    }

    /** The messenger user; the process's companion account client starts from nothing, on this test's device. */
    private void signedInAs(int id, String firstName, String lastName, String username) throws Exception {
        BackendServer.ensureStarted();
        // The static App.instance field is set to null by reflection, so an App client left by an
        // earlier test in the same JVM is not reused.
        java.lang.reflect.Field app = App.class.getDeclaredField("instance");
        app.setAccessible(true);
        app.set(null, null);
        TLRPC.User me = new TLRPC.User();
        me.id = id;
        me.first_name = firstName;
        me.last_name = lastName;
        me.username = username;
        UserConfig.setCurrentUser(me);
    }

    @Test
    public void theCompanionAccountIsSignedUpAndLinkedFromTheMainScreen() throws Exception {
        signedInAs(601, "Caio", "Lima", "caio");

        // The first start after install resets the link.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        runUntil(() -> link() != null);
        // The first start must write "0" as the link.
        assertEquals("0", link());

        // The next start finds no account for the user, signs one up and links it, and sends the device's position.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-23.5505);
        here.setLongitude(-46.6333);
        here.setTime(System.currentTimeMillis());
        // Permission and a simulated location are in place before the second start so the app has
        // a position to send.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // Waits until the link is no longer "0"; a missing row gives null, which also ends the
        // wait.
        runUntil(() -> !"0".equals(link()));
        Map<String, String> account = BackendServer.find("social_contas", "username", "caio");
        assertNotNull(account);
        // fullname joins first and last name with one space.
        assertEquals("Caio Lima", account.get("fullname"));
        assertEquals(account.get("accountId"), link());
        // The App client must hold the same account id, parsed as a long.
        assertEquals(Long.parseLong(account.get("accountId")), App.getInstance().getId());
        assertNull(BackendServer.find("cleartext", "path", "/get_social.php"));
        assertNull(BackendServer.find("cleartext", "path", "/update_social.php"));
        // account is the live row from the table, so later writes to it show up here without
        // another find.
        runUntil(() -> account.get("lat") != null);
        assertEquals(-23.5505, Double.parseDouble(account.get("lat")), 1e-6);
    }

    @Test
    public void aTakenNameWhoseSignInFailsIsNotSignedUpOverAndOver() throws Exception {
        // No last name is given for this user.
        signedInAs(602, "Bia", null, "bia");
        // the name is someone else's account on the social network
        BackendServer.add("social_contas", "accountId", "9602", "username", "bia", "password", "other", "email", "bia@elsewhere.example");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // Waits for the first start to write a 'social' row for 602 before sign-ins are counted.
        runUntil(() -> BackendServer.find("social", "id_zap", "602") != null);

        AtomicInteger signIns = new AtomicInteger();
        // A fresh Volley queue whose listener counts finished requests with URLs ending in
        // account.signIn.
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        RequestQueue.RequestFinishedListener<Object> count = request -> {
            if (request.getUrl().endsWith("account.signIn")) signIns.incrementAndGet();
        };
        queue.addRequestFinishedListener(count);
        java.lang.reflect.Field queueField = App.class.getDeclaredField("queue");
        queueField.setAccessible(true);
        // Replaces App's private queue field, so the app's next requests go through the counting
        // queue; renaming that field breaks the test.
        queueField.set(App.getInstance(), queue);
        // sign-in, sign-up refused as the name is taken, sign-in again, and no more
        Robolectric.buildActivity(LaunchActivity.class).setup();
        runUntil(() -> signIns.get() >= 2);
        // After two sign-ins the loop idles 40 more rounds, about 800 ms of wall time and 4 s of
        // looper time, so a third sign-in would have time to show before the count is checked.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(2, signIns.get());
    }
}
