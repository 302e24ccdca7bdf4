/*
 * Adapts a Flurry native ad for MoPub's custom native event. loadNativeAd only stores the context
 * and MoPub listener; the Flurry callbacks in nativeListener then use them. A fetched ad is
 * reported as loaded, and any error as no fill. The FlurryAD wrapper copies the ad's text assets
 * into the MoPub ad and binds the ad view for impression tracking. loadNativeAd must run before
 * any callback, or the stored fields are still null.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.pelbenix.zapzap.R;

import java.util.List;
import java.util.Map;

import org.telegram.messenger.FileLog;

public class FlurryZapAdapter extends
        CustomEventNative {
    /**
     * Context set by loadNativeAd and handed to each FlurryAD built in onFetched.
     */
    Context activity;
    String TAG = "MOPUB_FlurryNativeAdapter";

    /**
     * MoPub listener set by loadNativeAd; every load result from nativeListener goes through it.
     */
    CustomEventNativeListener customEventNativeListener;
    /**
     * Flurry asset keys, looked up with FlurryAdNative.getAsset; prepare reads headline, summary,
     * callToAction and secHqBrandingLogo.
     */
    private static final String ASSET_HEADLINE = "headline";
    private static final String ASSET_SUMMARY = "summary";
    private static final String ASSET_VIDEO = "videoUrl";
    private static final String ASSET_APP_CATEGORY = "appCategory";
    private static final String ASSET_APP_RATING = "appRating";
    private static final String ASSET_CALL_TO_ACTION = "callToAction";
    private static final String ASSET_SEC_HQ_IMAGE = "secHqImage";
    private static final String ASSET_SEC_RATING_IMG = "secRatingImg";
    private static final String ASSET_SEC_HQ_RATING_IMG = "secHqRatingImg";
    private static final String ASSET_SEC_IMAGE = "secImage";
    private static final String ASSET_SEC_HQ_BRANDING_LOGO = "secHqBrandingLogo";
    private FlurryAdNative mFlurryAdNative = null;
    private String mAdSpaceName = "zapzap";


    /**
     * Only records its arguments, so the callbacks below can report to this listener later.
     */
    @Override
    protected void loadNativeAd(
            @NonNull Context activity,
            @NonNull CustomEventNativeListener customEventNativeListener,
            @NonNull Map<String, Object> localExtras,
            @NonNull Map<String, String> serverExtras) {
        this.customEventNativeListener = customEventNativeListener;
        this.activity = activity;
    }

    FlurryAdNativeListener nativeListener = new FlurryAdNativeListener() { // listeners
        // Fetch a FlurryAdNative when its ready
        @Override
        public void onFetched(FlurryAdNative adNative) {
            // Wraps the Flurry ad with the stored context; its assets are only read later, in
            // prepare.
            customEventNativeListener.onNativeAdLoaded((new FlurryAD(adNative, activity)));
        }

        @Override
        public void onError(FlurryAdNative adNative, FlurryAdErrorType adErrorType, int errorCode) {
            // Only fetch errors are logged, but every error type still reaches MoPub below.
            if (adErrorType.equals(FlurryAdErrorType.FETCH)) {
                FileLog.e(TAG, "onFetchFailed " + errorCode);
            }
            // Every failure maps to the same code, NETWORK_NO_FILL, whatever the Flurry error type
            // or number.
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);

        }

        @Override
        public void onShowFullscreen(FlurryAdNative adNative) {
            FileLog.e(TAG, "onShowFullscreen ");

        }

        @Override
        public void onCloseFullscreen(FlurryAdNative adNative) {
            FileLog.e(TAG, "onCloseFullscreen ");

        }

        @Override
        public void onClicked(FlurryAdNative adNative) {
            FileLog.e(TAG, "onClicked ");

        }


        @Override
        public void onImpressionLogged(FlurryAdNative flurryAdNative) {
            FileLog.e(TAG, "onImpressionLogged ");
        }


        @Override
        public void onExpanded(FlurryAdNative flurryAdNative) {
            FileLog.e(TAG, "onExpanded ");
        }

        @Override
        public void onCollapsed(FlurryAdNative flurryAdNative) {
            FileLog.e(TAG, "onCollapsed ");
        }

        @Override
        public void onAppExit(FlurryAdNative adNative) {
            FileLog.e(TAG, "onAppExit ");

        }
    };

    /**
     * MoPub static ad backed by one Flurry ad. Its title, text, call to action and icon URL stay
     * unset until prepare runs with a view.
     */
    class FlurryAD extends StaticNativeAd {

        /**
         * Shadows the outer TAG, so this class logs under its own tag.
         */
        String TAG = "MOPUB_PubNativeAdapter";

        List<String> imagens;
        Context activityApp;


        ImageView foto_usuario;
        Button botaoAds;
        TextView nome_usuario,tempo;


        FlurryAdNative adsGeral;

        public FlurryAD(@NonNull FlurryAdNative nativeGenericAd, Context activity) {

            activityApp = activity;
            adsGeral = nativeGenericAd;


        }


        @Override
        public void prepare(View view) {

            try {

                FileLog.e(TAG, "View........" + view.toString());

                // The view must contain a RelativeLayout with id native_outer_view holding the
                // icon, button and two text views, or the lookups or casts throw.
                final RelativeLayout outerView = (RelativeLayout) view.findViewById(R.id.native_outer_view);
                foto_usuario = (ImageView) outerView.findViewById(R.id.native_icon_image);
                botaoAds = (Button) outerView.findViewById(R.id.native_cta);
                nome_usuario = (TextView) outerView.findViewById(R.id.native_title);
                tempo = (TextView) outerView.findViewById(R.id.native_text);

                // The child views no longer consume touches themselves, so taps pass up to the
                // enclosing views.
                botaoAds.setClickable(false);
                nome_usuario.setClickable(false);
                foto_usuario.setClickable(false);
                tempo.setClickable(false);


                // Any exception from an asset read lands in the catch below. The steps after it,
                // including setTrackingView, are then skipped.
                setIconImageUrl(adsGeral.getAsset(ASSET_SEC_HQ_BRANDING_LOGO).getValue());
                setTitle(adsGeral.getAsset(ASSET_HEADLINE).getValue());
                setCallToAction(adsGeral.getAsset(ASSET_CALL_TO_ACTION).getValue());
                setText(adsGeral.getAsset(ASSET_SUMMARY).getValue());


                // Register the view for impression tracking
                adsGeral.setTrackingView(view);
            }catch (Exception e){
                FileLog.e(TAG, "ERRO 2........" + e.toString());

            }
        }
    }


}
