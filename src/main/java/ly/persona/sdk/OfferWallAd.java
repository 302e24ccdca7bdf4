/*
 * Keeps one offer-wall ad object per app id and opens the offer wall in its own activity. get
 * returns the registered instance for an id or creates and registers one. show runs a chain of
 * checks and either reports the first failure through onFailed or starts OfferWallActivity,
 * passing the id as an extra under TAG. getHtml builds the page address from the query map. load
 * does nothing, so readiness rests only on the base isReady and a non-empty id. The static dispose
 * drops an instance from the registry unless it is showing.
 */
package ly.persona.sdk;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ly.persona.sdk.util.DeviceInfo;
import ly.persona.sdk.listener.AdListener;
import ly.persona.sdk.model.PersonaError;
import ly.persona.sdk.model.UrlMap;

/**
 * Provides methods to work with App Wall ad.
 */
public final class OfferWallAd extends AdContainer<OfferWallAd, AdListener> {
    public static final String TAG = "OfferWallAd";

    /**
     * Registry keyed by app id. Entries stay until the static dispose removes them, so repeated
     * get calls with the same id return the same object.
     */
    private static final Map<String, OfferWallAd> instances = new HashMap<>();

    public static OfferWallAd get(@NonNull String appId) {
        // A null id is mapped to the empty key, so get(null) and get("") share one instance. That
        // instance never passes isReady or show because its id is empty.
        if (appId == null) {
            appId = "";
        }
        OfferWallAd instance = instances.containsKey(appId) ? instances.get(appId) : null;
        if (instance == null) {
            synchronized (OfferWallAd.class) {
                // Looked up again under the class lock so that a caller that missed on the first
                // lookup does not replace an instance another caller registered meanwhile.
                instance = instances.containsKey(appId) ? instances.get(appId) : null;
                if (instance == null) {
                    instance = new OfferWallAd();
                    instance.setAdId(appId);
                    instances.put(appId, instance);
                }
            }
        }
        return instance;
    }

    @VisibleForTesting
    protected OfferWallAd() {
        super();
    }

    @Override
    final String getHtml() {
        // The address is the PERSONA server base plus "/androidwidget/", with the query map
        // appended as parameters.
        UrlBuilder urlCreator = new UrlBuilder(ServerUrls.PERSONA, "/androidwidget/");
        urlCreator.addParams(generateQueryMap());
        String html = urlCreator.build();
        Logger2.debug(TAG, html);
        return html;
    }

    @VisibleForTesting
    protected UrlMap<String, Object> generateQueryMap() {
        UrlMap<String, Object> map = new UrlMap<>();
        // A failure while reading config or locale is printed and swallowed. The map then holds
        // only the entries put before it; for example, it holds only appid if getUserId throws.
        try {
            Config config = Personaly.CONFIG;
            map.put("appid", getAdId());
            map.put("userid", config.getUserId());
            map.put("google_aid", config.getAdvertisingId());
            map.put("locale", DeviceInfo.getLocale(Personaly.getContext()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    protected void load() {
        // Not used
    }

    @Override
    public boolean isReady() {
        return super.isReady() && !TextUtils.isEmpty(getAdId());
    }

    @Override
    public void show() {
        // Checks run in this order and only the first failing one is reported. With no network and
        // an empty id, the listener gets code 3, not code 1.
        if (!NetworkChecker.isNetworkAvailable(Personaly.getContext())) {
            onFailed(PersonaError.create(3, "No network"));
        } else if (TextUtils.isEmpty(getAdId())) {
            onFailed(PersonaError.create(1, "appId should not be empty."));
        } else if (isShowing()) {
            onFailed(PersonaError.create(5, "Advertise already has been showed"));
        } else if (!isReady()) {
            onFailed(PersonaError.create(4, "No ads available now"));
        } else {
            Intent intent = new Intent(Personaly.getContext(), OfferWallActivity.class);
            // Required because the context is the application context, not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(TAG, getAdId());
            logTest("Starting offers activity");
            Personaly.getContext().startActivity(intent);
        }
    }

    /**
     * Disposes the ad specified by id. The ad is skipped if it's showing,
     * otherwise it is disposed and removed from cache.
     *
     * @param appId ad id.
     */
    public static void dispose(@NonNull String appId) {
        // Null or empty ids are ignored.
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        OfferWallAd instance = instances.containsKey(appId) ? instances.get(appId) : null;
        // A showing ad is neither disposed nor removed, so a later get still returns it.
        if (instance == null || instance.isShowing()) {
            return;
        }
        instance.dispose();
        instances.remove(appId);
        Logger2.info(TAG, "disposed");
    }
}
