/*
 * Loads a native ad from Appnext for MoPub. It requests ten ads, picks one at random and reports
 * it only after the images are pre-cached. The postback joins the current user id with a fixed
 * chat_id. An Appnext error also calls LaunchActivity's pegaKeyAppnext before failing with
 * NETWORK_NO_FILL. Image caching and the load callback run through AndroidUtilities.runOnUIThread.
 * AppnextAD then binds the chosen ad to the view in prepare and forwards impressions, clicks and
 * privacy taps to Appnext and MoPub.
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
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.LaunchActivity;

public class AppNextAdapterZap extends CustomEventNative {

    AppnextAPI api;
    /**
     * These fields are overwritten by every loadNativeAd call, so they hold the values of the
     * latest load.
     */
    String url, ID = "0", TAG = "MOPUB_APPNEXT", chat_id;
    TLRPC.User eu;


    @Override
    protected void loadNativeAd(@NonNull final Context activity, @NonNull final CustomEventNativeListener customEventNativeListener,
                                @NonNull final Map<String, Object> localExtras,
                                @NonNull Map<String, String> serverExtras) {

        FileLog.e(TAG, "Cache....FAZ REQUISIÇÃO");
        chat_id = "1001599534";
        FileLog.e(TAG, "Randomico KEY: "+ApplicationLoader.getInstance().getKeyAppnext());

        api = new AppnextAPI(activity, ApplicationLoader.getInstance().getKeyAppnext());
        api.setAdListener(new AppnextAPI.AppnextAdListener() {

            @Override
            public void onError(String error) {
                // Called on every error, before MoPub is told of the failure.
                LaunchActivity.getInstance().pegaKeyAppnext();
                FileLog.e(TAG, error);
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                FileLog.e(TAG, "Error: "+error);
            }

            @Override
            public void onAdsLoaded(ArrayList<AppnextAd> appnextAds) {
                int tamanho = appnextAds.size();
                FileLog.e(TAG, "QTD de ADS: " + tamanho);
                // Example: with 10 ads, nextInt(10) gives 0..9, so i is 1..10 and matches exactly
                // one ad. With 0 ads, nextInt(1) gives i = 1, the loop never runs, and neither a
                // success nor a failure callback is made.
                int min = 0;
                int max = tamanho;
                Random random = new Random();
                // pick one ad at random, counted from 1 like contador
                int i = random.nextInt(Math.max(max - min, 1)) + min + 1;
                int contador = 0;
                List<String> imageUrls = new ArrayList<String>();

                for (AppnextAd appnextAd : appnextAds) {
                    contador += 1;
                    try {
                        // Every ad's image URL is added before the index test. So when the chosen
                        // ad's runnable runs, the list holds at least its URL and those of every
                        // ad before it.
                        imageUrls.add(appnextAd.getImageURL());

                        if(contador == i){
                            FileLog.e(TAG, "Pegou o: "+contador);
                            AndroidUtilities.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    NativeImageHelper.preCacheImages(activity, imageUrls, new NativeImageHelper.ImageListener() {

                                        @Override
                                        public void onImagesCached() {
                                            FileLog.e(TAG, "preCacheImages: Ad image cached.");
                                            // The ad reaches MoPub only after the images are
                                            // cached. If caching fails, MoPub gets NETWORK_NO_FILL
                                            // instead and this ad is dropped.
                                            customEventNativeListener.onNativeAdLoaded(new AppnextAD(appnextAd, api, activity));

                                        }

                                        @Override
                                        public void onImagesFailedToCache(NativeErrorCode errorCode) {
                                            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                                            FileLog.e(TAG, "preCacheImages: Unable to cache Ad image. Error[" + errorCode.toString() + "]");

                                        }
                                    });
                                }
                            });

                        }

                    } catch (Exception erro) {
                        // A throwing ad is logged and skipped. If it was the chosen one, no
                        // callback is made for this load.
                        FileLog.e(TAG, "erro : " + erro.toString());
                    }
                }
            }
        });
        eu = UserConfig.getCurrentUser();
        // Ten ads are requested so the random pick has a choice. eu.id is read here, so a current
        // user must exist.
        api.loadAds(new AppnextAdRequest().setCount(10).setPostback( "" + eu.id + "-" + chat_id ));

        FileLog.e(TAG, "postback: " + eu.id + "-" + chat_id);

    }

    /**
     * Shows the square icon and hides the circular news icon. Any exception, such as one from a
     * missing view id, is swallowed silently.
     */
    public  void entrada(final View view){
        try {
                ImageView image_icon = (ImageView) view.findViewById(R.id.native_icon_image);
                image_icon.setVisibility(View.VISIBLE);

                CircleImageView image_icon_news = (CircleImageView) view.findViewById(R.id.native_icon_image_news);
                image_icon_news.setVisibility(View.INVISIBLE);

        }catch (Exception erro){}

    }

    /**
     * Holds the one chosen ad, with its own ImpressionTracker and NativeClickHandler on the
     * loading Context.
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

            // Tracking, click handling and the ad fields are required. If any of them fails,
            // prepare logs and returns without touching the title colour or the privacy button.
            try {
                impressionTracker.addView(view, this);
                nativeClickHandler.setOnClickListener(view, this);
                entrada(view);
                FileLog.e(TAG, "View........" + view.toString());
                FileLog.e(TAG, "ad.getImageURL: " + ad.getImageURL());
                setIconImageUrl(ad.getImageURL());
                setTitle(ad.getAdTitle());
                setCallToAction("INSTALAR");
                setText(ad.getAdDescription());

            } catch (Exception erro) {
                FileLog.e(TAG, "ERRO 2........" + erro.toString());
                return;
            }

            // The title colour and the privacy tap are optional. Each has its own try, so a
            // missing native_title or privacy view silently skips only that step.
            try {
                TextView txtTitulo = (TextView) view.findViewById(R.id.native_title);
                txtTitulo.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            } catch (Exception erro) {
            }

            try {
                view.findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        api.privacyClicked(ad);
                    }

                });
            } catch (Exception erro) {
            }
        }

        @Override
        public void recordImpression(View view) {
            try {
                // Appnext is told first; if that call throws, MoPub never gets notifyAdImpressed.
                api.adImpression(ad);
                FileLog.e(TAG, "recordImpression........" + view.toString());
                notifyAdImpressed();
            } catch (Exception erro) {
                FileLog.e(TAG, "ERRO 3........" + erro.toString());
            }
        }

        @Override
        public void handleClick(View view) {
            try {
                FileLog.e(TAG, "handleClick........" + view);
                // MoPub is notified before Appnext here, the reverse of recordImpression.
                notifyAdClicked();
                api.adClicked(ad);
            } catch (Exception erro) {
                FileLog.e(TAG, "ERRO 4........" + erro.toString());
            }
        }
    }

}
