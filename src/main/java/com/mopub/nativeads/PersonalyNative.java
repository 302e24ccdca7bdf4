/*
 * Adapts the Personaly SDK's native ads to MoPub's static native ad interface. loadNativeAd checks
 * that the server extras carry an app id and a placement id, initializes the SDK with the app id
 * when it is not ready yet, and then requests an ad for the placement. Each request builds a
 * PersonalyNativeAd whose constructor starts the SDK load. The SDK's callbacks then fill its
 * title, text, icon and call to action, forward clicks and impressions to MoPub, and map numeric
 * SDK error codes to MoPub error codes, with initialization and load failures sharing the same
 * mapping.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import java.util.List;
import java.util.Map;

import ly.persona.sdk.NativeAdLayout;
import ly.persona.sdk.Personaly;
import ly.persona.sdk.listener.NativeAdListener;
import ly.persona.sdk.model.NativeDataSet;
import ly.persona.sdk.model.PersonaError;

@Keep
public class PersonalyNative extends CustomEventNative {

    private static final String PLACEMENT_ID_KEY = "placementId";
    private static final String APP_ID_KEY = "appId";

    @Override
    protected void loadNativeAd(@NonNull final Context context, @NonNull final CustomEventNativeListener listener,
                                @NonNull final Map<String, Object> localExtras, @NonNull final Map<String, String> serverExtras) {
        // Missing or empty ids are reported as a configuration error before any SDK call is made.
        if (!extrasAreValid(serverExtras))
        {
            listener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        final String appId = serverExtras.get(APP_ID_KEY);

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
            return;
        }

        // Init runs only when the SDK is not ready; both paths end in loadAd with the same
        // placement id, so a load never starts before a successful init.
        if(Personaly.isReady()) {
            loadAd(placementId, listener);
        }
        else {
            Personaly.init(context, appId, new Personaly.InitCallback() {
                @Override
                public void onSuccess() {
                    loadAd(placementId, listener);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // PersonaError codes map to MoPub codes as follows: 1 to invalid request, 2
                    // and 4 to no fill, 3 to connection error, and anything else, 5 included, to
                    // unspecified; any other throwable is also unspecified.
                    if (throwable instanceof PersonaError) {
                        switch (((PersonaError) throwable).getErrorCode()) {
                            case 1:
                                listener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_REQUEST);
                                break;
                            case 2:
                                listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                                break;
                            case 3:
                                listener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
                                break;
                            case 4:
                                listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                                break;
                            case 5:
                                listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                                break;
                            default:
                                listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                        }
                    } else {
                        listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                    }
                }
            });
        }

    }

    private boolean extrasAreValid(final Map<String, String> serverExtras) {
        String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        String appId = serverExtras.get(APP_ID_KEY);
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(placementId);
    }

    /**
     * The new ad is not stored here; its constructor starts the load and it reports back only
     * through its own listener.
     */
    private void loadAd(String placementId, CustomEventNativeListener listener)
    {
        new PersonalyNativeAd(placementId, listener);
    }

    /**
     * This holds the first data set returned by the SDK, whose texts and icon the lists' static renderer
     * shows; prepare, clear and destroy do nothing here.
     */
    static class PersonalyNativeAd extends StaticNativeAd {

        /**
         * Null until the SDK returns at least one data set; getDataSet hands it to whatever
         * renders the ad.
         */
        private NativeDataSet dataSet;

        private final CustomEventNativeListener listener;

        /**
         * Built as a field initializer, so it already exists when the constructor body passes it
         * to setListener.
         */
        private final NativeAdListener adListener = new NativeAdListener() {

            @Override
            public void onNativeDataSetLoaded(List<NativeDataSet> nativeDataSets) {
                // A null or empty list still reports the ad as loaded, leaving title, text, icon
                // and call to action unset and dataSet null.
                if (nativeDataSets != null && nativeDataSets.size() != 0) {
                    dataSet = nativeDataSets.get(0);
                    setTitle(dataSet.getAppName());
                    setText(dataSet.getAppDescription());
                    setIconImageUrl(dataSet.getIconUrl());
                    setCallToAction(dataSet.getCTA());
                }
                listener.onNativeAdLoaded(PersonalyNativeAd.this);
            }

            @Override
            public void onAdFailed(Throwable throwable) {
                if (throwable instanceof PersonaError) {
                    // Same mapping as the init failure, plus code 121, which goes to onAdLoaded
                    // instead of being reported as a failure.
                    switch (((PersonaError) throwable).getErrorCode()) {
                        case 1:
                            listener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_REQUEST);
                            break;
                        case 2:
                            listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                            break;
                        case 3:
                            listener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
                            break;
                        case 4:
                            listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                            break;
                        case 5:
                            listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                            break;
                        case 121:
                            onAdLoaded();
                            break;
                        default:
                            listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                            break;
                    }
                }
                else {
                    listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                }
            }

            // Click and impression counts come from the SDK's own callbacks rather than MoPub's
            // tracker, which fits prepare registering nothing.
            @Override
            public void onAdClicked() {
                notifyAdClicked();
            }

            @Override
            public void onImpressionStarted() {
                notifyAdImpressed();
            }

            // The layout is cast to View so it can be shown once the SDK has filled it.
            @Override
            public void onNativeAdLayoutPopulated(NativeAdLayout nativeAdLayout) {
                ((View)nativeAdLayout).setVisibility(View.VISIBLE);
            }
        };

        PersonalyNativeAd(String placementId, final CustomEventNativeListener listener)
        {
            this.listener = listener;
            // listener is assigned before load, so any callback the load triggers finds it set.
            ly.persona.sdk.NativeAd.get(placementId)
                    .setListener(adListener).load();
        }

        NativeDataSet getDataSet()
        {
            return dataSet;
        }

        @Override
        public void prepare(@NonNull View view) {

        }

        @Override
        public void clear(@NonNull View view) {

        }

        @Override
        public void destroy() {

        }

    }

    private void log(String text) {
    }
}
