/*
 * Loads each of the app's native adapters through CustomEventNativeAdapter, which picks the class
 * named in an AdResponse and passes it that response's server extras, then checks what comes back.
 * fill builds the response from key/value pairs, waits until the listener yields either a
 * BaseNativeAd or a NativeErrorCode, and returns that object; title gives a filled ad a view
 * holding both icon ids and reads its title. setUp prepares the shared state the adapters read:
 * reset backend tables, current user 42, a LaunchActivity, initialised ClientMetadata and an
 * initial key in ApplicationLoader.
 */
package com.mopub.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import com.mopub.common.ClientMetadata;
import com.mopub.network.AdResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

/**
 * The app's native adapters as MoPub's mediation runs them: created by the class name of the ad
 * server's answer, handed its server extras, and filling a native ad (or failing with a code).
 */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {

    private Activity activity;

    @Before
    public void setUp() {
        BackendServer.ensureStarted();
        BackendServer.reset();
        TLRPC.User me = new TLRPC.User();
        me.id = 42;
        UserConfig.setCurrentUser(me);
        // This activity is the context of every load and of the views built in title.
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // MoPub's ad request has read the device's data before its mediation runs an adapter
        ClientMetadata.getInstance(activity);
        // This is the key that appnextErrorIsNoFillAndFetchesANewKey waits to see restored after
        // using a rejected one.
        ApplicationLoader.getInstance().setKeyAppnext("appnext-key-1");
    }

    /**
     * Polls up to 300 rounds of a 20 ms clock advance plus a 20 ms sleep, about six seconds, then
     * fails the test if the condition is still false.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** What MoPub's mediation got from the adapter of that class: the ad or the error code. */
    private Object fill(String className, String... extras) throws Exception {
        Map<String, String> serverExtras = new HashMap<>();
        // Arguments are read as key then value; a trailing key without a value is dropped because
        // the loop needs i + 1 in range, so ("a", "1", "b") gives only a=1.
        for (int i = 0; i + 1 < extras.length; i += 2) serverExtras.put(extras[i], extras[i + 1]);
        AdResponse response = new AdResponse.Builder().setCustomEventClassName(className).setServerExtras(serverExtras).build();
        // The array slot lets the anonymous listener write the outcome; the first write ends the
        // wait and the value read is whatever the slot holds then.
        final Object[] out = new Object[1];
        new CustomEventNativeAdapter(new CustomEventNative.CustomEventNativeListener() {
            @Override
            public void onNativeAdLoaded(BaseNativeAd ad) {
                out[0] = ad;
            }

            @Override
            public void onNativeAdFailed(NativeErrorCode code) {
                out[0] = code;
            }
        }).loadNativeAd(activity, new HashMap<String, Object>(), response);
        waitFor(() -> out[0] != null);
        return out[0];
    }

    /** The title of a filled ad once MoPub's renderer has handed it its view. */
    private String title(Object ad) {
        // The view holds one child with each icon id, a plain ImageView and a CircleImageView, so
        // prepare finds a view for either.
        FrameLayout view = new FrameLayout(activity);
        ImageView icon = new ImageView(activity);
        icon.setId(com.pelbenix.zapzap.R.id.native_icon_image);
        view.addView(icon);
        CircleImageView newsIcon = new CircleImageView(activity);
        newsIcon.setId(com.pelbenix.zapzap.R.id.native_icon_image_news);
        view.addView(newsIcon);
        ((StaticNativeAd) ad).prepare(view);
        return ((StaticNativeAd) ad).getTitle();
    }

    @Test
    public void houseAdFillsFromTheAppsAdServer() throws Exception {
        assertEquals("Tech Daily", title(fill(ZapZapAdapter.class.getName())));
    }

    @Test
    public void houseAdWithoutAdsIsNoFill() throws Exception {
        // Clearing under the server's lock keeps the change from interleaving with a request being
        // served from the same table.
        synchronized (BackendServer.lock()) {
            BackendServer.table("anuncios").clear();
        }
        assertEquals(NativeErrorCode.NETWORK_NO_FILL, fill(ZapZapAdapter.class.getName()));
    }

    @Test
    public void appnextFillsOneOfItsAds() throws Exception {
        String title = title(fill(AppNextAdapterZap.class.getName()));
        // Either of two ads may be served, so both titles are accepted.
        assertTrue(title.equals("Photo Editor") || title.equals("Word Game"));
    }

    @Test
    public void appnextWithTheChatIdOfThePreferences() throws Exception {
        // commit writes synchronously, so the CVID of "7" is in place before the load, and with it
        // only "Photo Editor" is expected.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CVID", "7").commit();
        assertEquals("Photo Editor", title(fill(AppNextAdapter.class.getName())));
    }

    @Test
    public void appnextErrorIsNoFillAndFetchesANewKey() throws Exception {
        // A key the backend rejects makes the load a no fill; afterwards the key held by
        // ApplicationLoader must come back to the backend's current one.
        ApplicationLoader.getInstance().setKeyAppnext("retired-key");
        assertEquals(NativeErrorCode.NETWORK_NO_FILL, fill(AppNextAdapterZap.class.getName()));
        waitFor(() -> "appnext-key-1".equals(ApplicationLoader.getInstance().getKeyAppnext()));
    }

    @Test
    public void garlenoFillsFromItsOnlineApi() throws Exception {
        StaticNativeAd ad = (StaticNativeAd) fill(GarleNoNative.class.getName(), "accessToken", "garleno-token", "adUnitId", "native");
        assertEquals("Fitness Coach", ad.getTitle());
        assertEquals("DOWNLOAD NOW!", ad.getCallToAction());
    }

    @Test
    public void garlenoWithoutAdsForTheTokenIsNoFill() throws Exception {
        // With only this token and no adUnitId the backend has no ads, so the adapter reports no
        // fill.
        assertEquals(NativeErrorCode.NETWORK_NO_FILL, fill(GarleNoNative.class.getName(), "accessToken", "other-token"));
    }

    @Test
    public void garlenoAdDestroyedWhileLoadingDropsItsAnswer() throws Exception {
        // A NativeAd is loaded and destroyed directly, before the adapter's own request is sent.
        com.garleno.sdk.nativeads.NativeAd destroyed = new com.garleno.sdk.nativeads.NativeAd(activity);
        destroyed.load("garleno-token", "native");
        destroyed.destroy();
        // a later request's answer is in, and the destroyed one's, sent first, has had a second more
        assertTrue(fill(GarleNoNative.class.getName(), "accessToken", "garleno-token", "adUnitId", "native") instanceof StaticNativeAd);
        // Advances the looper clock and real time by a second each, then idles, so the destroyed
        // ad's late answer is delivered; the test passes only if that delivery throws nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mapAdFillsThePlaceNearestToTheUser() throws Exception {
        // Fine location is granted and a fix is simulated so GroupsMapAdapter can read the user's
        // position.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-23.5631);
        here.setLongitude(-46.6541);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The expected title is the point_name of the first anuncios_mapa row, which the test
        // takes to be nearest to the simulated fix.
        String nearest = BackendServer.table("anuncios_mapa").get(0).get("point_name");
        assertEquals(nearest, title(fill(GroupsMapAdapter.class.getName())));
    }

    @Test
    public void mapAdWithoutTheUsersPlaceIsNoFill() throws Exception {
        // No permission is granted and no fix simulated here, so the adapter has no place and
        // reports no fill.
        assertEquals(NativeErrorCode.NETWORK_NO_FILL, fill(GroupsMapAdapter.class.getName()));
    }

    @Test
    public void newsFillsATeaserOfTheFeed() throws Exception {
        String title = title(fill(ZapNewsAdapter.class.getName()));
        // The path is relative to the working directory, and the title must appear as a "title"
        // entry with exactly this spacing.
        String feed = new String(Files.readAllBytes(Paths.get("stubs/stubs/backend/zen-feed.json")), StandardCharsets.UTF_8);
        assertTrue(title, feed.contains("\"title\": \"" + title + "\""));
    }

    @Test
    public void personaFillsItsNativeDataSet() throws Exception {
        // This adapter's ad is PersonalyNative's own subclass, whose data set carries the app
        // name.
        PersonalyNative.PersonalyNativeAd ad = (PersonalyNative.PersonalyNativeAd) fill(PersonalyNative.class.getName(),
                "appId", "YOUR_PERSONA_APP_ID", "placementId", "YOUR_PERSONA_AD_ID");
        assertEquals("Puzzle Quest", ad.getDataSet().getAppName());
    }

    @Test
    public void personaPlacementWithoutAdsFails() throws Exception {
        // the SDK tells its "No ads available now" as a plain exception, which the adapter maps so
        assertEquals(NativeErrorCode.UNSPECIFIED, fill(PersonalyNative.class.getName(),
                "appId", "YOUR_PERSONA_APP_ID", "placementId", "no-ads-here"));
    }
}
