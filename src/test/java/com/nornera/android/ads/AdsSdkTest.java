/*
 * Robolectric tests of the bundled ad SDK against a test backend whose tables (ad_requests,
 * ad_tracking, ad_errors) record what the SDK sends. setUp resets that backend and the SDK's
 * process-wide state, marks its modules valid, initialises the SDK with an ads key and waits for
 * the ads feature. Each test then loads an ad, fires the WebView callbacks Robolectric cannot
 * produce, and builds from its intent each activity the SDK starts. await alternates main-looper
 * idling with short sleeps because replies arrive on other threads; setAds changes the ads served
 * and fail makes the backend answer with a status.
 */
package com.nornera.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.nornera.android.ads.core.AdData;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.core.AdsSdk;
import com.nornera.android.ads.core.AdvertisementParser;
import com.nornera.android.ads.custom.CustomAdManager;
import com.nornera.android.ads.custom.CustomAdResponse;
import com.nornera.android.ads.fullscreen.FullscreenAd;
import com.nornera.android.ads.fullscreen.FullscreenAdFragment;
import com.nornera.android.ads.private_.AdsDependencyLocator;
import com.nornera.android.ads.private_.ImageDownloadFragment;
import com.nornera.android.ads.rewarded.RewardedAd;
import com.nornera.android.ads.rewarded.RewardedAdListener;
import com.nornera.android.ads.video.VideoCountdownButton;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.Environment;
import com.nornera.android.core.NorneRaActivity;
import com.nornera.android.core.RequestApi;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.config.ConfigurationModel;
import com.nornera.android.core.data.local.database.DatabaseStorage;
import com.nornera.android.core.data.local.database.LazyCloseSQLiteOpenHelper;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.core.permissions.PermissionsFragment;
import com.nornera.android.core.provider.DependencyProvider;
import com.nornera.android.core.util.time.TimeProviderImpl;

import in.ubee.api.InitSource;
import in.ubee.api.SdkInitializer;
import in.ubee.api.UbeeOptions;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.AdView;
import in.ubee.api.ads.AdViewListener;
import in.ubee.api.ads.nativeads.NativeAdManager;
import in.ubee.api.ads.nativeads.NativeAdResponse;
import in.ubee.private_.WebContentFragmentFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubs.backend.AdServiceEndpoints;
import stubs.backend.BackendServer;

/** The bundled ad SDK: its ad request answered by the ad service stand-in, the ad activity, clicks, permissions, errors. */
@RunWith(RobolectricTestRunner.class)
public class AdsSdkTest {

    /** The tag under which the ad activity holds its page. */
    private static final String PAGE = com.nornera.android.core.log.Logger.makeTag(AdActivity.class);

    /**
     * The current test's Robolectric application; ads are created with it and the activities they
     * start are read from its shadow.
     */
    private Application app;

    /** A full-screen display ad whose callbacks are recorded. */
    private static class RecordingAd extends FullscreenAd<AdData> {
        /**
         * Last callback seen: "ready" when the ad opens, or the error's text; null until one
         * arrives.
         */
        final AtomicReference<String> event = new AtomicReference<>();

        RecordingAd(Context context) {
            // Parses display ads for the "interstitial" unit; the request row's ad_unit_type,
            // looked up at the first test, carries that name.
            super(context, "interstitial", new AdvertisementParser("display", "interstitial"));
        }

        @Override
        public void onAdOpened() {
            event.set("ready");
        }

        @Override
        public void onAdError(AdError error) {
            event.set(String.valueOf(error));
        }
    }

    @Before
    public void setUp() throws Exception {
        BackendServer.ensureStarted();
        BackendServer.reset();
        // Undoes setAds and fail left by an earlier test; fail(0) means normal answers, as the
        // retry test shows.
        AdServiceEndpoints.setAds(null);
        AdServiceEndpoints.fail(0);
        app = RuntimeEnvironment.getApplication();
        // the SDK's process-wide state starts again in each test's application
        DependencyProvider.reset();
        RequestApi.reset();
        Environment.reset();
        AdsSdk.INSTANCE.setInactive();
        AdsSdk.INSTANCE.setValid();
        // All four modules start valid; the config error test checks that a failed config fetch
        // turns CONFIG invalid.
        for (AdsModules module : new AdsModules[]{AdsModules.CONFIG, AdsModules.ADS, AdsModules.ANALYTICS, AdsModules.REGISTRATION})
            module.setValid();
        AppContext.set(app);
        UbeeOptions options = UbeeOptions.newInstance(app);
        // The first argument is the app id that the ad request row must carry.
        options.setAdsKey("app-zapzap", "secret");
        SdkInitializer.initialize(app, options, InitSource.Feature.ADS);
        // Initialisation runs asynchronously; tests start only once the ads feature is enabled.
        await(() -> InitSource.Feature.ADS.isEnabled());
    }

    @After
    public void tearDown() {
        // Tests that set a failing status end with it cleared again.
        AdServiceEndpoints.fail(0);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Ten seconds at most; past that the assert fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs callbacks that SDK threads posted to the main looper; the sleep gives
            // those threads time to work.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Depth-first search in pre-order, root included; returns the first view of that class, or
     * null when none exists.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** Loads the stand-in's interstitial, lets its page finish loading, shows it and returns the ad activity. */
    private Activity showAd(RecordingAd ad) throws Exception {
        ad.load();
        // Waits until the ad's view exists and already holds its WebView.
        await(() -> ad.getAdView() != null && find(ad.getAdView(), WebView.class) != null);
        // the page of the ad has loaded (the web engine, which Robolectric lacks, would say so)
        WebView web = find(ad.getAdView(), WebView.class);
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        // onAdOpened sets "ready"; an error text here fails the next assert with the error named.
        await(() -> ad.event.get() != null);
        assertEquals("ready", ad.event.get());
        ad.show();
        ShadowLooper.idleMainLooper();
        // The ad activity is started from the application context, so its intent is read from the
        // application's shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch started activities, so the test builds it from the captured
        // intent.
        return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
    }

    @Test
    public void adRequestedThroughTheSdkOpensTheAdActivityWithThatAd() throws Exception {
        RecordingAd ad = new RecordingAd(app);
        Activity activity = showAd(ad);

        Fragment page = activity.getFragmentManager().findFragmentByTag(PAGE);
        assertTrue(page instanceof FullscreenAdFragment);
        WebView web = find(page.getView(), WebView.class);
        // The page receives the creative's HTML through loadDataWithBaseURL; the default
        // interstitial contains "Spring sale".
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Spring sale"));
        assertEquals("cr-display-1", ad.getAdResponse().getCreativeId());
        // The request row is found by its unit type; its app_id comes from the key set in setUp.
        Map<String, String> request = BackendServer.find("ad_requests", "ad_unit_type", "interstitial");
        assertEquals("app-zapzap", request.get("app_id"));
    }

    @Test
    public void clickGoesThroughTheClickHandlerToTheInAppBrowser() throws Exception {
        String offer = "https://shop.adplatform.example/offer/100";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // A browser is made to resolve both a plain http intent and the offer address, so the SDK
        // finds a handler for the click.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(offer)), browser);
        RecordingAd ad = new RecordingAd(app);
        Activity activity = showAd(ad);
        WebView web = find(activity.getFragmentManager().findFragmentByTag(PAGE).getView(), WebView.class);

        // Simulates the user following the offer link inside the ad page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, offer);

        Intent browserPage = shadowOf(activity).getNextStartedActivity();
        // The link opens in another ad activity, not the browser, whose web content fragment holds
        // the offer address.
        assertEquals(AdActivity.class.getName(), browserPage.getComponent().getClassName());
        Activity inApp = Robolectric.buildActivity(AdActivity.class, browserPage).setup().get();
        Fragment page = inApp.getFragmentManager().findFragmentByTag(PAGE);
        assertEquals(offer, ((WebContentFragmentFactory.WebContentFragment) page).getUrl());
        // Click tracking is sent in the background and names the interstitial's creative.
        await(() -> BackendServer.find("ad_tracking", "path", "/click") != null);
        assertEquals("cr-display-1", BackendServer.find("ad_tracking", "path", "/click").get("creative"));
    }

    @Test
    public void shownInterstitialRegistersItsPageViewAndOnceSeenItsImpression() throws Exception {
        showAd(new RecordingAd(app));
        // The page view is recorded once the ad is shown, before any viewability time passes.
        await(() -> BackendServer.find("ad_tracking", "path", "/page_view") != null);
        assertEquals("cr-display-1", BackendServer.find("ad_tracking", "path", "/page_view").get("creative"));
        // the served viewability config: a second with half the ad in view
        await(() -> {
            // Each poll advances the main looper 200 ms, so the one-second view timer can elapse
            // within a few rounds.
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            return BackendServer.find("ad_tracking", "path", "/impression") != null;
        });
        assertEquals("cr-display-1", BackendServer.find("ad_tracking", "path", "/impression").get("creative"));
    }

    @Test
    public void bannerAdViewShowsTheServedBanner() throws Exception {
        WebView web = find(loadBanner(), WebView.class);
        // The default small banner's HTML contains "Free delivery today".
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Free delivery today"));
    }

    @Test
    public void bannerLoadedAgainTooSoonWithoutAutoRefreshLoadsOnceTheSpacingHasPassed() throws Exception {
        AdView banner = loadBanner();
        // Interval 0 turns auto refresh off, so only the explicit loadAd below can cause a new
        // request.
        banner.setAutoRefreshInterval(0);
        // Number of ad requests before the second load, compared against afterwards.
        int requests = BackendServer.table("ad_requests").size();
        banner.loadAd(new AdRequest());
        // The load issued right after the first is held back; advancing the looper by the minimum
        // refresh interval, in seconds, lets it go out.
        ShadowLooper.idleMainLooper(AdView.AUTO_REFRESH_INTERVAL_MIN, java.util.concurrent.TimeUnit.SECONDS);
        await(() -> BackendServer.table("ad_requests").size() > requests);
    }

    @Test
    public void bannerClickReachesTheClickTracking() throws Exception {
        AdView banner = loadBanner();
        WebView web = find(banner, WebView.class);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://shop.adplatform.example/offer/101");

        // The banner's context is its host activity, which is the one that started the click's
        // intent.
        Intent intent = shadowOf((Activity) banner.getContext()).getNextStartedActivity();
        // Building the started activity lets the click be handled and its tracking sent.
        Robolectric.buildActivity(AdActivity.class, intent).setup();
        await(() -> BackendServer.find("ad_tracking", "path", "/click") != null);
        assertEquals("cr-banner-1", BackendServer.find("ad_tracking", "path", "/click").get("creative"));
    }

    /** A banner AdView in an activity, with the stand-in's banner loaded. */
    private AdView loadBanner() throws Exception {
        // A plain activity hosts the banner as its whole content view.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdView banner = new AdView(host);
        banner.setType(AdType.DISPLAY_BANNER_SMALL);
        host.setContentView(banner);
        AtomicReference<String> event = new AtomicReference<>();
        banner.setAdListener(new AdViewListener() {
            @Override
            public void onAdViewReady(AdView adView) {
                event.set("ready");
            }
        });
        banner.loadAd(new AdRequest());
        await(() -> find(banner, WebView.class) != null);
        WebView web = find(banner, WebView.class);
        // As in showAd, the page finish is fired by hand so the banner reports itself ready.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        await(() -> event.get() != null);
        return banner;
    }

    @Test
    public void nativeAdReachesTheAppAndItsImpressionTheAdServer() throws Exception {
        AtomicReference<NativeAdResponse> received = new AtomicReference<>();
        NativeAdManager.requestAd(app, null, new NativeAdManager.RequestListener() {
            @Override
            public void onAdReceived(NativeAdResponse response) {
                received.set(response);
            }

            @Override
            public void onAdError(AdError error) {
            }
        });
        await(() -> received.get() != null);
        assertEquals("Learn a language", received.get().getTitle());
        // Registering the impression sends a tracking row naming the native creative.
        received.get().registerImpression(app);
        await(() -> BackendServer.find("ad_tracking", "creative", "cr-native-1") != null);
    }

    @Test
    public void customAdReachesTheAppWithItsFieldsAndClicks() throws Exception {
        AtomicReference<CustomAdResponse> received = new AtomicReference<>();
        CustomAdManager.RequestListener listener = new CustomAdManager.RequestListener() {
            @Override
            public void onAdReceived(CustomAdResponse response) {
                received.set(response);
            }

            @Override
            public void onAdError(AdError error) {
            }
        };
        CustomAdManager.requestAd(app, listener);
        await(() -> received.get() != null);
        assertEquals("Two for one", received.get().getStringField("headline", null));
        // performClick returns true when the click was handled, and it opens the ad activity.
        assertTrue(received.get().performClick(app));
        assertEquals(AdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // destinations and deeplinks sent as empty objects: the click goes to the click url
        AdServiceEndpoints.setAds("[{\"unit\": \"custom\", \"ad_content_type\": \"custom\", \"ad\": {\"campaign_id\": \"cp-106\","
                + " \"creative_id\": \"cr-custom-2\", \"custom_fields\": {\"headline\": \"Free shipping\"},"
                + " \"click_destination_urls\": {}, \"deeplink_urls\": {},"
                + " \"click_url\": \"https://tracking.adsvendor.example/click?creative=cr-custom-2\"}}]");
        // Cleared so the next wait sees only the second response.
        received.set(null);
        CustomAdManager.requestAd(app, listener);
        await(() -> received.get() != null);
        assertTrue(received.get().performClick(app));
        assertEquals(AdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rewardedVideoPlaysInTheVideoAdActivityUntilSkipped() throws Exception {
        AtomicReference<String> event = new AtomicReference<>();
        RewardedAd rewarded = new RewardedAd(app);
        rewarded.setRewardedAdListener(new RewardedAdListener() {
            @Override
            public void onAdReady(RewardedAd ad) {
                event.set("ready");
            }

            @Override
            public void onAdError(RewardedAd ad, AdError error) {
                event.set(String.valueOf(error));
            }
        });
        rewarded.loadAd("video-unit");
        await(() -> event.get() != null);
        assertEquals("ready", event.get());
        rewarded.show();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Rewarded video plays in its own video activity rather than AdActivity.
        assertEquals(VideoAdActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(VideoAdActivity.class, intent).setup().get();

        View page = activity.getFragmentManager().findFragmentByTag(PAGE).getView();
        VideoView video = find(page, VideoView.class);
        // The video path points to a file on disk, so the video was downloaded before playing.
        assertTrue(new java.io.File(shadowOf(video).getVideoPath()).isFile());
        await(() -> BackendServer.find("ad_tracking", "event", "start") != null);
        VideoCountdownButton skip = find(page, VideoCountdownButton.class);
        // The skip button starts disabled while its countdown runs.
        assertTrue(!skip.isEnabled());
        // Seeking to three seconds and then advancing the looper 400 ms gets past the countdown,
        // enabling skip.
        video.seekTo(3000);
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(skip.isEnabled());
        skip.performClick();
        // Skipping closes the activity and sends a skip event to tracking.
        assertTrue(activity.isFinishing());
        await(() -> BackendServer.find("ad_tracking", "event", "skip") != null);
    }

    @Test
    public void storePictureCommandOfTheAdSavesThePictureFromItsDownloadPage() throws Exception {
        // Granted up front so saving the picture needs no permission screen.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = showAd(new RecordingAd(app));
        WebView web = find(activity.getFragmentManager().findFragmentByTag(PAGE).getView(), WebView.class);
        // A touch-down on the page precedes the command, as a user's tap would.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "mraid://storePicture?uri=" + Uri.encode("https://shop.adplatform.example/images/spring.png"));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        // The command opens a download page, confirmed through its dialog's positive button.
        assertTrue(page.getFragmentManager().findFragmentByTag(PAGE) instanceof ImageDownloadFragment);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Success is the SDK's stored-image toast text.
        await(() -> app.getString(com.nornera.android.ads.R.string.ilm_store_image_toast_successful).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void permissionsFragmentHandsItsResultBack() throws Exception {
        String permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        AtomicReference<HashMap<String, PermissionResult>> result = new AtomicReference<>();
        AdsDependencyLocator.getPermissionsHandler2().requestPermissions(app, new String[]{permission}, true, result::set);
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Permissions are asked from a separate SDK activity whose content view holds the
        // PermissionsFragment.
        assertEquals(NorneRaActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(NorneRaActivity.class, intent).setup().get();
        PermissionsFragment fragment = (PermissionsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);

        shadowOf(app).grantPermissions(permission);
        // The grant is set first, then the result is delivered with the fragment's own request
        // code.
        fragment.onRequestPermissionsResult(PermissionsFragment.REQUEST_PERMISSIONS_CODE, new String[]{permission},
                new int[]{PackageManager.PERMISSION_GRANTED});
        await(() -> result.get() != null);

        assertTrue(result.get().get(permission).isAuthorized());
        // Once the result is handed back the permissions activity closes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eventStoredAfterTheDumpOutlivesTheCleanOfThatSend() throws Exception {
        // the ad server's clock is ten minutes ahead of the device's
        TimeProviderImpl serverTime = new TimeProviderImpl();
        long now = System.currentTimeMillis();
        // Server time now plus 600000 ms, device time now: the ten-minute lead.
        serverTime.setTimeInterval(now + 600000, now);
        DatabaseStorage storage = new DatabaseStorage(
                new LazyCloseSQLiteOpenHelper(app, "events-test", null, 1, (thread, error) -> { }), 100, 1 << 20, serverTime);
        HashMap<String, Serializable> later = new HashMap<>();
        later.put("event", "later");
        // the storage is used off the main thread, as the SDK does
        Object left = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> {
            HashMap<String, Serializable> sent = new HashMap<>();
            sent.put("event", "sent");
            storage.insert(1, sent);
            // The pause puts the first event's time clearly before the dump.
            Thread.sleep(5);
            // The dump returns the one event stored so far.
            assertEquals(1, storage.dump().get(1).getValuesList().size());
            storage.insert(1, later);
            // clean drops what the last dump returned, so the event inserted after it must
            // survive.
            storage.clean();
            return storage.dump().get(1).getValuesList();
        }).get();
        // Only the later event remains.
        assertEquals(java.util.Collections.singletonList(later), left);
    }

    @Test
    public void noAdForTheUnitIsNoFill() throws Exception {
        // An empty ad list for the unit is reported as NO_FILL.
        AdServiceEndpoints.setAds("[]");
        RecordingAd ad = new RecordingAd(app);
        ad.load();
        await(() -> ad.event.get() != null);
        assertEquals(AdError.NO_FILL.toString(), ad.event.get());
    }

    @Test
    public void failingAdServerAndMissingNetworkFailTheRequest() throws Exception {
        // A 503 answer is reported as INTERNAL_ERROR.
        AdServiceEndpoints.fail(503);
        RecordingAd failing = new RecordingAd(app);
        failing.load();
        await(() -> failing.event.get() != null);
        assertEquals(AdError.INTERNAL_ERROR.toString(), failing.event.get());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request fails before reaching the server, as
        // NETWORK_NOT_AVAILABLE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RecordingAd offline = new RecordingAd(app);
        offline.load();
        await(() -> offline.event.get() != null);
        assertEquals(AdError.NETWORK_NOT_AVAILABLE.toString(), offline.event.get());
    }

    @Test
    public void adWhoseLoadFailedLoadsOnItsNextTry() throws Exception {
        AdServiceEndpoints.fail(503);
        RecordingAd ad = new RecordingAd(app);
        ad.load();
        await(() -> ad.event.get() != null);
        // Normal answers again; the same ad object loads on its next try.
        AdServiceEndpoints.fail(0);
        ad.load();
        await(() -> ad.getAdView() != null);
    }

    @Test
    public void configErrorIsReportedToTheErrorEndpoint() throws Exception {
        // The config fetch is answered with 500.
        AdServiceEndpoints.fail(500);
        AtomicReference<NorneRaException> failure = new AtomicReference<>();
        RequestListener<ConfigurationModel> listener = new RequestListener<ConfigurationModel>() {
            @Override
            public void onRequestFinished(ConfigurationModel model) {
            }

            @Override
            public void onRequestFailed(NorneRaException error) {
                failure.set(error);
            }
        };
        // the fetch of the SDK's start may still be running: the next one starts once it ends
        await(() -> AdsDependencyLocator.getConfigHandler().start(listener));
        await(() -> failure.get() != null);
        await(() -> !BackendServer.where("ad_errors", null, null).isEmpty());
        // The error row's tag names ConfigHandler as the source.
        assertTrue(BackendServer.where("ad_errors", null, null).get(0).get("tag").contains("ConfigHandler"));
        // The failed fetch turns CONFIG invalid, though setUp marked it valid.
        assertTrue(!AdsModules.CONFIG.isValid());
    }
}
