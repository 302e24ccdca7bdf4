/*
 * Loads a native ad from Appnext for MoPub, but only when a CVID value other than "0" is stored in
 * the default shared preferences. loadNativeAd builds an AppnextAPI with the app's Appnext key and
 * attaches a listener. It then requests one ad, with a postback that joins the current user id and
 * that CVID. Each returned ad is wrapped in AppnextAD and handed to MoPub. AppnextAD fills the
 * view in prepare and forwards impressions, clicks and privacy taps to Appnext and MoPub.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.preference.PreferenceManager;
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
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;

public class AppNextAdapter extends CustomEventNative {

    AppnextAPI api;
    String url, ID = "0", TAG = "MOPUB_APPNEXT";
    TLRPC.User eu;

    @Override
    protected void loadNativeAd(@NonNull final Context activity, @NonNull final CustomEventNativeListener customEventNativeListener,
                                @NonNull final Map<String, Object> localExtras,
                                @NonNull Map<String, String> serverExtras) {

        FileLog.e(TAG, "Cache....FAZ REQUISIÇÃO");
        FileLog.e(TAG, "CHAMOU..");
        // The default "0" means no value is stored. That case fails at once with NETWORK_NO_FILL
        // and sends no request.
        String CVID = PreferenceManager.getDefaultSharedPreferences(activity).getString("CVID", "0");
        final String chat_id = CVID;

        if(chat_id.equals("0") ){
            FileLog.e(TAG, "Não veio de canal...");
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
        }else {

            FileLog.e(TAG, "CVID:" + CVID);

            api = new AppnextAPI(activity, ApplicationLoader.getInstance().getKeyAppnext());
            // The listener is set before loadAds below so the results of that request reach it.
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
                    // Each ad in the list triggers its own onNativeAdLoaded call. An ad whose
                    // handling throws is logged and skipped.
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
            eu = UserConfig.getCurrentUser();
            // Postback example: user id 42 with CVID "777" gives "42-777". eu.id is read here, so
            // a current user must exist.
            api.loadAds(new AppnextAdRequest().setCount(1).setPostback( "" + eu.id + "-" + chat_id ));

            FileLog.e(TAG, "postback: " + eu.id + "-" + chat_id);
        }

    }

    /**
     * Shows the square icon and hides the circular news icon. The view must contain both ids; a
     * missing one throws, and prepare's try block catches it.
     */
    public  void entrada(final View view){

            ImageView image_icon = (ImageView)view.findViewById(R.id.native_icon_image);
            image_icon.setVisibility(View.VISIBLE);

            CircleImageView image_icon_news = (CircleImageView)view.findViewById(R.id.native_icon_image_news);
            image_icon_news.setVisibility(View.INVISIBLE);

    }

    /**
     * Each instance owns an ImpressionTracker and a NativeClickHandler built on the loading
     * Context, and keeps the AppnextAPI passed when it was built.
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
                // All steps share one try block. A failure at any step, such as a missing
                // native_title or privacy view, is logged and skips the remaining steps, while
                // earlier steps stay applied.
                impressionTracker.addView(view, this);
                nativeClickHandler.setOnClickListener(view, this);
                entrada(view);
                FileLog.e(TAG, "View........" + view.toString());
                setIconImageUrl(ad.getImageURL());
                setTitle(ad.getAdTitle());
                // Fixed call-to-action text, the same for every ad.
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
                // Appnext is told first; if that call throws, notifyAdImpressed is never reached.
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
                // MoPub is notified before Appnext here, the reverse of recordImpression.
                notifyAdClicked();
                api.adClicked(ad);

            } catch (Exception erro) {
                FileLog.e(TAG, "ERRO 4........" + erro.toString());
            }
        }
    }

}
