/*
 * Loads Yandex native ads by keeping one DirectAdLoader for each distinct set of load parameters,
 * and reports results back through the Ad callbacks this class implements. loadAd builds a
 * DirectAdParams from the placement id and the bundle flags. It creates and caches a loader the
 * first time it sees those params, then triggers a load. Loaded ads are wrapped in DirectNativeAd,
 * and errors become a retry delay for the base class. destroyPlacementId and deinit destroy
 * loaders and drop them from the map.
 */
package com.yandex.common.ads.direct;

import android.content.Context;
import android.os.Bundle;

import com.yandex.common.ads.BaseAdsManager;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAd;
import com.yandex.mobile.ads.nativeads.NativeContentAd;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import zen.PrecacheMode;
import zen.DirectAdLoader;
import zen.DirectAdParams;
import zen.DirectNativeAd;
import zen.Ad;
import zen.AdsInitializer;
import zen.AdListener2;
import zen.AdsManagerListener;

public class DirectAdsManager extends BaseAdsManager implements Ad {
    /**
     * Keys are DirectAdParams and values are their DirectAdLoader; a loader is found again only
     * through DirectAdParams equality.
     */
    private Map adLoaders = new HashMap();

    private DirectAdsManager(Context context, PrecacheMode precacheMode, AdsManagerListener adsManagerListener) {
        super(context, precacheMode, adsManagerListener);
    }

    @Override // com.yandex.common.ads.BaseAdsManager
    public void deinit() {
        super.deinit();
        // Every cached loader is destroyed before the map is cleared, so later loads build new
        // ones.
        for (DirectAdLoader loader : (Collection<DirectAdLoader>) this.adLoaders.values()) {
            loader.destroy();
        }
        this.adLoaders.clear();
    }

    @Override // com.yandex.common.ads.BaseAdsManager
    public void destroyPlacementId(String str) {
        super.destroyPlacementId(str);
        if (str != null) {
            // Removing through the iterator lets entries go while the map is being walked, which a
            // direct remove on the HashMap would not allow. Every loader whose params carry this
            // placement id goes, whatever its other flags.
            Iterator it = this.adLoaders.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                if (str.equals(((DirectAdParams) entry.getKey()).placementId)) {
                    ((DirectAdLoader) entry.getValue()).destroy();
                    it.remove();
                }
            }
        }
    }

    @Override // com.yandex.common.ads.BaseAdsManager
    public void loadAd(String str, Bundle bundle) {
        AdsInitializer.init(this.context);
        boolean onlyApps = false;
        // A missing bundle or missing key leaves all three flags false and the distr-id null.
        boolean anyImages = bundle != null && bundle.getBoolean("any_images", false);
        if (bundle != null && bundle.getBoolean("only_apps", false)) {
            onlyApps = true;
        }
        boolean preloadImage = bundle != null && bundle.getBoolean("preload_image", false);
        DirectAdParams params = new DirectAdParams(str, bundle != null ? bundle.getString("distr-id") : null, anyImages, onlyApps, preloadImage);
        if (!this.adLoaders.containsKey(params)) {
            DirectAdLoader loader = DirectAdLoader.create(this.context, params);
            // If create returns null, nothing is cached, the lookup below finds nothing and no
            // load starts.
            if (loader != null) {
                // This manager receives the new loader's callbacks.
                loader.listener = this;
                this.adLoaders.put(params, loader);
            }
        }
        DirectAdLoader existingLoader = (DirectAdLoader) this.adLoaders.get(params);
        if (existingLoader != null) {
            existingLoader.load();
        }
    }

    public static AdListener2 create(Context context, String str, PrecacheMode precacheMode, AdsManagerListener adsManagerListener) {
        // str is not used here; the placement id arrives with each loadAd instead.
        return new DirectAdsManager(context, precacheMode, adsManagerListener);
    }

    @Override // zen.Ad
    public void onAdFailedToLoad(String str, AdRequestError adRequestError) {
        long millis;
        Object[] args = {Integer.valueOf(adRequestError.getCode()), adRequestError.getDescription()};
        // The error code picks the retry delay: codes 1 and 2 wait 10 minutes (600000 ms), 3 waits
        // 0, 4 waits one hour, and any other code waits 30 minutes.
        switch (adRequestError.getCode()) {
            case 1:
            case 2:
                millis = TimeUnit.MINUTES.toMillis(10L);
                break;
            case 3:
                millis = 0;
                break;
            case 4:
                millis = TimeUnit.HOURS.toMillis(1L);
                break;
            default:
                millis = TimeUnit.MINUTES.toMillis(30L);
                break;
        }
        // Passes the chosen delay to the base class's string-and-long overload.
        onAdFailedToLoad(str, millis);
    }

    @Override // zen.Ad
    public void onAppInstallAdLoaded(String str, NativeAppInstallAd nativeAppInstallAd) {
        // The ad is tagged with the placement id that the loader reported.
        onAdLoaded(new DirectNativeAd(nativeAppInstallAd, str));
    }

    @Override // zen.Ad
    public void onContentAdLoaded(String str, NativeContentAd nativeContentAd) {
        onAdLoaded(new DirectNativeAd(nativeContentAd, str));
    }
}
