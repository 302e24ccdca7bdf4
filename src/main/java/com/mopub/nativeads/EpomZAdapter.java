/*
 * Loads native ads from Appnext for MoPub using a default AppnextAdRequest, with no postback and
 * no preference check. loadNativeAd builds an AppnextAPI with the app's Appnext key. Its listener
 * reports each returned ad to MoPub as an AppnextAD, or reports NETWORK_NO_FILL on any error.
 * AppnextAD binds the ad to the view in prepare and forwards impressions, clicks and privacy taps
 * to Appnext and MoPub.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.pelbenix.zapzap.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Map;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;

public class EpomZAdapter extends CustomEventNative {

    /**
     * Replaced by every loadNativeAd call. Ads already handed out keep the instance passed to them
     * when they were built.
     */
    AppnextAPI api;
    String url, ID = "0", TAG = "MOPUB_APPNEXT";
    TLRPC.User eu;

    @Override
    protected void loadNativeAd(@NonNull final Context activity, @NonNull final CustomEventNativeListener customEventNativeListener,
                                @NonNull final Map<String, Object> localExtras,
                                @NonNull Map<String, String> serverExtras) {

        FileLog.e(TAG, "Cache....FAZ REQUISIÇÃO");

        api = new AppnextAPI(activity, ApplicationLoader.getInstance().getKeyAppnext());
        // The listener is attached before loadAds below so the results of that request reach it.
        api.setAdListener(new AppnextAPI.AppnextAdListener() {

            @Override
            public void onError(String error) {
                FileLog.e(TAG, error);
                // Any Appnext error reaches MoPub as NETWORK_NO_FILL, whatever its message.
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
            }

            @Override
            public void onAdsLoaded(ArrayList<AppnextAd> appnextAds) {
                int tamanho = appnextAds.size();
                FileLog.e(TAG, "tamanho.." + tamanho);
                int contador = 0;
                // One onNativeAdLoaded call is made per returned ad. An ad whose logging or
                // wrapping throws is logged and skipped, and an empty list produces no callback at
                // all.
                for (AppnextAd appnextAd : appnextAds) {
                    contador += 1;
                    try {
                        FileLog.e(TAG, appnextAd.getAdTitle());
                        FileLog.e(TAG, appnextAd.getVideoUrl());
                        customEventNativeListener.onNativeAdLoaded(new AppnextAD(appnextAd, api, activity));
                    } catch (Exception erro) {
                        FileLog.e(TAG, "erro : " + erro.toString());
                    }
                }
            }
        });
        api.loadAds(new AppnextAdRequest());

    }

    /**
     * Shows the square icon and hides the circular news icon. A missing id throws here, and
     * prepare's try block catches it.
     */
    public  void entrada(final View view){

        ImageView image_icon = (ImageView)view.findViewById(R.id.native_icon_image);
        image_icon.setVisibility(View.VISIBLE);

        CircleImageView image_icon_news = (CircleImageView)view.findViewById(R.id.native_icon_image_news);
        image_icon_news.setVisibility(View.INVISIBLE);

    }

    /**
     * Wraps one Appnext ad, with its own impression tracker and click handler built on the loading
     * Context.
     */
    class AppnextAD extends StaticNativeAd {

        Context activityApp;
        final NativeClickHandler nativeClickHandler;
        final ImpressionTracker impressionTracker;
        AppnextAPI api;
        AppnextAd ad;
        String ID = "0", TAG = "MOPUB_APPNEXT";

        public AppnextAD(@NonNull final AppnextAd ad, @NonNull final AppnextAPI api, @NonNull final Context activity) {

            this.activityApp = activity;
            this.ad = ad;
            this.api = api;
            this.impressionTracker = new ImpressionTracker(activityApp);
            this.nativeClickHandler = new NativeClickHandler(activityApp);

        }

        @Override
        public void prepare(View view) {

            try{
                // One try block covers every step, so a failure such as a missing privacy view
                // skips what follows but keeps what was already set.
                impressionTracker.addView(view, this);
                nativeClickHandler.setOnClickListener(view, this);
                entrada(view);
                FileLog.e(TAG, "View........" + view.toString());
                setIconImageUrl(ad.getImageURL());
                setTitle(ad.getAdTitle());
                // Fixed call-to-action text for every ad.
                setCallToAction("INSTALAR");
                setText(ad.getAdDescription());
                TextView txtTitulo = (TextView) view.findViewById(R.id.native_title);
                txtTitulo.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
                view.findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        api.privacyClicked(ad);
                    }

                });
            }catch (Exception erro){
                FileLog.e(TAG, "ERRO 2........"+erro.toString());
            }
        }

        @Override
        public void recordImpression(View view) {
            try {
                // Appnext is told first, then MoPub; an exception from Appnext stops
                // notifyAdImpressed.
                api.adImpression(ad);
                FileLog.e(TAG, "recordImpression........"+view.toString());
                notifyAdImpressed();

            } catch (Exception erro) {
                FileLog.e(TAG, "ERRO 3........" + erro.toString());
            }
        }

        @Override
        public void handleClick(View view) {
            try {
                FileLog.e(TAG, "handleClick........"+view);
                // The order is reversed from recordImpression: MoPub first, then Appnext.
                notifyAdClicked();
                api.adClicked(ad);

            } catch (Exception erro) {
                FileLog.e(TAG, "ERRO 4........" + erro.toString());
            }
        }
    }

}
