/*
 * Adapts the Smaato SDK to this SDK's banner and interstitial contracts. The constructor reads the
 * publisher and adspace IDs as integers and picks an interstitial strategy from SmaatoAdType.
 * getProvidedView maps the requested banner size to a Smaato dimension, then configures a
 * BannerView and starts loading it; getProvidedInterstitial delegates to the chosen strategy. Both
 * paths copy targeting data into the Smaato UserSettings through setTargetingParamsToUserSettings.
 * Each attaches a listener that relays Smaato callbacks to the ad client view, and loading starts
 * asynchronously before the wrapper is returned.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.nordenor.android.sdk.listeners.SmaatoBannerListener;
import com.nordenor.android.sdk.listeners.SmaatoInterstitialListener;
import com.nordenor.android.sdk.listeners.SmaatoVideoListener;
import com.nordenor.android.sdk.location.LocationTracker;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.ParamKey;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.BannerAdWrapper;
import com.nordenor.android.sdk.view.InterstitialAdWrapper;
import com.smaato.soma.AdDimension;
import com.smaato.soma.BannerView;
import com.smaato.soma.internal.requests.settings.UserSettings;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.video.Video;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class adapts the Smaato support network
 */
public class SmaatoSupport extends AdNetworkSupport {

    /**
     * Filled on each getProvidedView call; putting the same five keys again only overwrites them,
     * so repeated calls leave the same contents.
     */
    private final Map<AdType, AdDimension> smaatoMappings = new HashMap<>();
    private final int publisherId;
    private final int adspaseId;

    private SmaatoAdType interstitialType;

    public SmaatoSupport(AdNetworkType adNetwork, JSONObject response) throws JSONException {
        super(adNetwork);
        // Both IDs must be numeric strings; otherwise Integer.parseInt throws
        // NumberFormatException and construction fails.
        publisherId = Integer.parseInt(getAdNetworkParameter(response, ParamKey.PUBLISHER_ID));
        adspaseId = Integer.parseInt(getAdNetworkParameter(response, ParamKey.ADSPASE_ID));
        // Read from the top level of the response, not the network parameters, and defaults to
        // INTERSTITIAL. valueOf is case-sensitive, so "VIDEO" selects the video strategy while an
        // unknown name throws IllegalArgumentException.
        interstitialType = SmaatoAdType.valueOf(optAdNetworkParameter(
                response,
                "SMAATO_INTERSTITIAL_TYPE",
                SmaatoAdType.INTERSTITIAL.name()));
    }

    private static String optAdNetworkParameter(JSONObject response, String key, String defaultValue) throws JSONException {
        return response.optString(key, defaultValue);
    }

    /**
     * Falls back to Color.BLACK both when VIEW_BACKGROUND is absent and when it holds a
     * non-Integer value, whose ClassCastException is swallowed.
     */
    private static int getBackgroundColor(Map<ParamsType, Object> localParams) {
        Integer backgroundColor = null;
        try {
            backgroundColor = (Integer) localParams.get(ParamsType.VIEW_BACKGROUND);
        } catch (Exception ignore) {
        }
        return backgroundColor != null ? backgroundColor : Color.BLACK;
    }

    /**
     * Copies only the targeting fields that are set: age only when positive, and gender only when
     * non-null, with MALE mapped to Smaato MALE and any other value to FEMALE. The COPPA flag is
     * always written when targeting params exist. An explicit location wins over the tracker's
     * last known location, and when targetingParams is null the tracker location is the only thing
     * applied. Keyword and search-query lists are joined with commas, so ["cars", "sport"] becomes
     * "cars,sport".
     */
    private static void setTargetingParamsToUserSettings(UserSettings userSettings, TargetingParams targetingParams) {
        if (targetingParams != null) {
            if (targetingParams.getAge() > 0) {
                userSettings.setAge(targetingParams.getAge());
            }
            if (targetingParams.getGender() != null) {
                userSettings.setUserGender(targetingParams.getGender() == Gender.MALE ? UserSettings.Gender.MALE : UserSettings.Gender.FEMALE);
            }
            if (targetingParams.getCity() != null) {
                userSettings.setCity(targetingParams.getCity());
            }
            if (targetingParams.getRegion() != null) {
                userSettings.setRegion(targetingParams.getRegion());
            }
            userSettings.setCOPPA(targetingParams.isForChildren());
            if(targetingParams.getLocation() != null) {
                userSettings.setLatitude(targetingParams.getLocation().getLatitude());
                userSettings.setLongitude(targetingParams.getLocation().getLongitude());
            } else if(LocationTracker.getInstance().getLastLocation() != null) {
                userSettings.setLatitude(LocationTracker.getInstance().getLastLocation().getLatitude());
                userSettings.setLongitude(LocationTracker.getInstance().getLastLocation().getLongitude());
            }
            if (targetingParams.getKeywords() != null) {
                String keyWords = TextUtils.join(",", targetingParams.getKeywords());
                userSettings.setKeywordList(keyWords);
            }
            if (targetingParams.getSearchQueries() != null) {
                String searchQueries = TextUtils.join(",", targetingParams.getSearchQueries());
                userSettings.setSearchQuery(searchQueries);
            }
        } else if (LocationTracker.getInstance().getLastLocation() != null) {
            userSettings.setLatitude(LocationTracker.getInstance().getLastLocation().getLatitude());
            userSettings.setLongitude(LocationTracker.getInstance().getLastLocation().getLongitude());
        }
    }

    @Override
    public BannerAdWrapper getProvidedView(
            Context context,
            AdType adType,
            final AbstractAdClientView adClientView,
            boolean dueToVisibilityChange) throws Exception {
        BannerAdWrapper wrapper = null;

        smaatoMappings.put(AdType.BANNER_320X50, AdDimension.DEFAULT);
        smaatoMappings.put(AdType.BANNER_300X250, AdDimension.MEDIUMRECTANGLE);
        smaatoMappings.put(AdType.BANNER_468X60, AdDimension.NOT_SET);
        smaatoMappings.put(AdType.BANNER_728X90, AdDimension.LEADERBOARD);
        smaatoMappings.put(AdType.BANNER_120X600, AdDimension.SKYSCRAPER);

        // Any size outside the five mapped formats yields null here, so the method logs an error
        // and returns a null wrapper without loading anything.
        final AdDimension adDimension = smaatoMappings.get(adType);
        if (adDimension == null) {
            AdClientLog.e("AdClientSDK", "Smaato doesn't support specified format.", null);
        } else {
            final BannerView banner = new BannerView(context);

            banner.getAdSettings().setAdDimension(adDimension);
            // NOT_SET carries no size of its own, so the banner's width and height are taken from
            // the AdType itself; only the 468x60 format maps to NOT_SET.
            if (adDimension == AdDimension.NOT_SET) {
                banner.getAdSettings().setBannerHeight(adType.getHeight());
                banner.getAdSettings().setBannerWidth(adType.getWidth());
            }
            // Sizes the view to the requested format and centres it in a RelativeLayout parent.
            RelativeLayout.LayoutParams RelativeLayoutParams = new RelativeLayout.LayoutParams(adType.getWidth(), adType.getHeight());
            RelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            banner.setLayoutParams(RelativeLayoutParams);

            banner.getAdSettings().setPublisherId(publisherId);
            banner.getAdSettings().setAdspaceId(adspaseId);
            banner.getAdSettings().setAdType(com.smaato.soma.AdType.ALL);
            banner.setBackgroundColor(getBackgroundColor(adClientView.getParamParser().getParamsMap()));
            // With auto reload off, the banner is not replaced by Smaato on its own after this
            // load.
            banner.setAutoReloadEnabled(false);

            setTargetingParamsToUserSettings(banner.getUserSettings(), adClientView.getParamParser().getTargetingParams());

            // One listener instance serves as both ad listener and banner state listener. It is
            // attached before asyncLoadNewBanner so that the result of this load reaches the ad
            // client view.
            final SmaatoBannerListener listener = new SmaatoBannerListener(adClientView);
            banner.addAdListener(listener);
            banner.setBannerStateListener(listener);
            banner.asyncLoadNewBanner();
            // The wrapper's destroy releases the Smaato banner; loading is already under way when
            // the wrapper is returned.
            wrapper = new BannerAdWrapper(banner) {
                @Override
                public void destroy() {
                    if (banner != null) {
                        banner.destroy();
                    }
                }
            };
        }

        return wrapper;
    }

    @Override
    public InterstitialAdWrapper getProvidedInterstitial(Context context, final AbstractAdClientView adClientView) throws Exception {
        // Delegates to the strategy fixed at construction; the returned wrapper has only started
        // loading, and showAd displays the ad later.
        return interstitialType.start(context, adClientView, publisherId, adspaseId);
    }

    /**
     * Interstitial loading strategy selected by SMAATO_INTERSTITIAL_TYPE: INTERSTITIAL uses a
     * Smaato Interstitial, VIDEO a Smaato Video. Each constant creates the SDK object, sets the
     * IDs and targeting, attaches its listener and starts an asynchronous load. It returns a
     * wrapper whose showAd calls show on that object.
     */
    public enum SmaatoAdType {

        INTERSTITIAL {
            @Override
            public InterstitialAdWrapper start(
                    Context context,
                    final AbstractAdClientView adClientView,
                    int publisherId,
                    int adSpaseId
            ) throws Exception {
                final Interstitial interstitial = new Interstitial(context);
                final SmaatoInterstitialListener listener = new SmaatoInterstitialListener(adClientView);
                // The listener is set before the load starts so that load success or failure is
                // reported to the ad client view.
                interstitial.setInterstitialAdListener(listener);
                interstitial.getAdSettings().setPublisherId(publisherId);
                interstitial.getAdSettings().setAdspaceId(adSpaseId);
                setTargetingParamsToUserSettings(interstitial.getUserSettings(), adClientView.getParamParser().getTargetingParams());
                interstitial.asyncLoadNewBanner();

                return new InterstitialAdWrapper(interstitial) {
                    @Override
                    public void showAd() {
                        if (interstitial != null) {
                            interstitial.show();
                        } else {
                            listener.onFailedToReceiveAd(adClientView, "Error displaying interstitial ad");
                        }
                    }
                };
            }
        },
        VIDEO {
            @Override
            public InterstitialAdWrapper start(
                    Context context,
                    final AbstractAdClientView adClientView,
                    int publisherId,
                    int adSpasetId
            ) throws Exception {
                final Video video = new Video(context);
                video.getAdSettings().setPublisherId(publisherId);
                video.getAdSettings().setAdspaceId(adSpasetId);
                setTargetingParamsToUserSettings(video.getUserSettings(), adClientView.getParamParser().getTargetingParams());
                final SmaatoVideoListener vastAdListener = new SmaatoVideoListener(adClientView);
                // The VAST listener is attached before asyncLoadNewBanner so the load outcome is
                // reported to the ad client view.
                video.setVastAdListener(vastAdListener);
                video.asyncLoadNewBanner();
                return new InterstitialAdWrapper(video) {
                    @Override
                    public void showAd() {
                        if (video != null) {
                            video.show();
                        } else {
                            vastAdListener.onFailedToReceiveAd(adClientView, "Error displaying video ad");
                        }
                    }
                };
            }
        };

        public abstract InterstitialAdWrapper start(Context context, AbstractAdClientView adClientView, int publisherId, int adSpaseId) throws Exception;
    }
}
