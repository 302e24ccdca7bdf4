/*
 * Serves Yandex Zen news teasers as a MoPub static native ad, or an in-app prompt to set them up.
 * loadNativeAd stores the request's context and listener and gives up with no fill when the user
 * has turned the optGruposCanais preference off. Otherwise it initializes Zen if needed and
 * registers as a teaser listener. onTeasersChanged removes that registration and reports a
 * ZapZapAD, built on the teasers when there are any and on null otherwise, so every callback ends
 * in a loaded ad. The ad picks one teaser at random, fills the list view by hand in prepare, and
 * opens ZenActivity on click, handing the chosen teaser to ApplicationLoader first.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbenix.zapzap.R;
import com.yandex.zenkit.Zen;
import com.yandex.zenkit.ZenTeasers;
import com.yandex.zenkit.ZenTeasersListener;
import com.yandex.zenkit.config.ZenConfigBuilder;
import com.yandex.zensample.app.ZenActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Map;
import java.util.Random;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.ui.ActionBar.Theme;

public class ZapNewsAdapter extends CustomEventNative implements ZenTeasersListener {

    String ID =  "0";
    Context activity;
    boolean tipoAds;
    boolean optGruposCanais;
    /**
     * Kept on the adapter because teasers may arrive later in onTeasersChanged, which needs the
     * listener and context of the latest request.
     */
    CustomEventNativeListener  customEventNativeListener;
    String url;


    String TAG = "MOPUB_ZapNews";

    @Override
    protected void loadNativeAd(@NonNull Context context,  @NonNull CustomEventNativeListener customEventNativeListener, @NonNull Map<String, Object> localExtras,  @NonNull Map<String, String> serverExtras) {


        FileLog.e(TAG, "Inicia....FAZ REQUISIÇÃO");

        try {


            this.customEventNativeListener = customEventNativeListener;
            this.activity = context;


            tipoAds = ApplicationLoader.getInstance().getTipoAds();

            SharedPreferences sharedPreferencesX = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to true, so the news ad is served unless the user has switched the
            // preference off.
            optGruposCanais = sharedPreferencesX.getBoolean("optGruposCanais", true);



            if (optGruposCanais) {
                // Zen is configured only when not yet initialized, with teasers opening as cards
                // and a count of five teasers.
                if (Zen.isInitialized() == false) {
                    ZenConfigBuilder configBuilder = new ZenConfigBuilder();
                    configBuilder.setContext(context);
                    configBuilder.setOpenTeaserAsCard(true);
                    configBuilder.setZenClid("YOUR_ZEN_CLID");
                    configBuilder.setTeasersCount(5);
                    Zen.initialize(context, configBuilder.build());
                }
                // A non-null return is handled at once as if the listener had fired; otherwise the
                // result waits for onTeasersChanged.
                ZenTeasers teaserNext = Zen.addTeasersListener(this);
                if (teaserNext != null) {


                    onTeasersChanged(teaserNext);
                }
            }
            else
            {
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                FileLog.e(TAG, "Não marcou ZAPNEWS");
            }



        } catch (Exception e) {
            // An exception here is only printed, and nothing is reported to the listener for this
            // request.
            e.printStackTrace();
        }

    }



    //ZEN start
    public void ZenInit(Context activitySend){

        // Builds the same Zen configuration as loadNativeAd, but initializes unconditionally with
        // the given context.
        FileLog.e(TAG, "Inicia....ZenInit()");


        ZenConfigBuilder configBuilder = new ZenConfigBuilder();
        configBuilder.setContext(activitySend);
        configBuilder.setOpenTeaserAsCard(true); // Появится возможность открывать тизеры в режиме карточки
        configBuilder.setZenClid("YOUR_ZEN_CLID");

        int count = 5;// количество тизеров
        configBuilder.setTeasersCount(count);
        Zen.initialize(activitySend, configBuilder.build());

    }


    @Override
    public void onTeasersChanged(ZenTeasers zenTeasers) {
        // Removing the listener first makes each registration deliver a single result, so later
        // teaser updates don't load extra ads for an old request.
        Zen.removeTeasersListener(this);
        if (zenTeasers != null) {
            // An empty teaser set is treated like null: the ad falls back to the setup prompt.
            if (zenTeasers.getSize() > 0) {
                FileLog.e(TAG, "teaser:" + " " + zenTeasers.getSize());
                customEventNativeListener.onNativeAdLoaded(new ZapZapAD(zenTeasers, activity));

            }
            else {
                FileLog.e(TAG, "teaser 0") ;
                customEventNativeListener.onNativeAdLoaded(new ZapZapAD(null, activity));
            }
        } else {
            FileLog.e(TAG, "teaser nulo") ;
            customEventNativeListener.onNativeAdLoaded(new ZapZapAD(null, activity));
        }
    }



    /**
     * Resets the row to its default icon state, with the regular native icon shown and the
     * circular news icon hidden.
     */
    public void entrada(View view){


        ImageView nativeImageView = (ImageView) view.findViewById(R.id.native_icon_image);
        nativeImageView.setVisibility(View.VISIBLE);

        CircleImageView native_icon_image_news = (CircleImageView) view.findViewById(R.id.native_icon_image_news);
        native_icon_image_news.setVisibility(View.INVISIBLE);


    }

   /**
    * One rendered ad, either a chosen teaser or, with null teasers, the setup prompt; as an inner
    * class it can call the adapter's entrada.
    */
   class ZapZapAD extends StaticNativeAd {

       final ImpressionTracker impressionTracker;
       final NativeClickHandler nativeClickHandler;
       Context activityApp;
       /**
        * Picked once in the constructor and reused for title, image, impression and click, so all
        * of them refer to the same teaser.
        */
       int teaserIndex;
       ZenTeasers teasers;
       String TAG = "MOPUB_ZapNews";
       ImageView icoImage;


        public ZapZapAD(@NonNull ZenTeasers teaser, @NonNull Context context) {

            activityApp = context;
            teasers = teaser;

            impressionTracker = new ImpressionTracker(activityApp);
            nativeClickHandler = new NativeClickHandler(activityApp);


            try {
                // Uniform pick in 0..size-1: with 5 teasers, max is 4 and nextInt(5) gives 0 to 4.
                // With null teasers getSize throws, the catch logs it and teaserIndex stays 0,
                // which no null-teaser path reads.
                int min = 0;
                int max = teasers.getSize() - 1;

                Random r = new Random();
                teaserIndex = r.nextInt((max - min) + 1) + min;
            } catch (Exception e) {
                FileLog.e(TAG, "erro : " + e.toString());
            }



        }




        @Override
        public void prepare(View view) {
            try {
                // Registers the view so MoPub calls recordImpression and handleClick for it.
                impressionTracker.addView(view, this);
                nativeClickHandler.setOnClickListener(view, this);

                String ntitulo = "";
                String ntext = "";

                    // Icon visibility is reset first, so only the teaser branch below shows the
                    // circular icon.
                    entrada(view);


                FileLog.e(TAG, "View........" + view.toString());

                if (teasers == null) {


                    ntitulo = "ZapNews - Clique para ativar";
                    ntext = "Fique por dentro do que acontece no mundo, configure agora!";

                    // Prompt path: fixed texts plus a remote icon URL for the regular icon view.
                    setIconImageUrl("http://news-icons.example/rss-flat2.png");

                } else {
                    ntitulo = teasers.getTeaser(teaserIndex).getTitle();
                    ntext = teasers.getTeaser(teaserIndex).getText();

                    // A teaser's icon is a bitmap set directly on the circular view, so no URL is
                    // given and the regular icon view is hidden.
                    setIconImageUrl(null);


                    icoImage = (ImageView) view.findViewById(R.id.native_icon_image);
                    icoImage.setVisibility(View.INVISIBLE);


                    CircleImageView native_icon_image_news = (CircleImageView) view.findViewById(R.id.native_icon_image_news);
                    native_icon_image_news.setVisibility(View.VISIBLE);
                    native_icon_image_news.setImageBitmap(teasers.getTeaser(teaserIndex).getImage());


                }


                setTitle(ntitulo);
                setCallToAction("ZAPNEWS");


                setText(ntext);

                TextView txtTitulo = (TextView) view.findViewById(R.id.native_title);

                // The title colour follows the current theme's text colour.
                txtTitulo.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));


                    // Both privacy icons are hidden for this ad.
                    ImageView privacy_icon_image_view = (ImageView) view.findViewById(R.id.native_privacy_information_icon_image);
                    privacy_icon_image_view.setVisibility(View.INVISIBLE);


                ImageView privacy = (ImageView) view.findViewById(R.id.privacy);
                privacy.setVisibility(View.INVISIBLE);

            } catch (Exception e) { FileLog.e(TAG, "ERRO 2........" + e.toString()); }
        }

        @Override
        public void clear(@NonNull View view) {
            FileLog.e(TAG, "clear");

        }

        @Override
        public void destroy() {
            FileLog.e(TAG, "destroy");

        }



        @Override
        public void recordImpression(final View view) {
            try {
                notifyAdImpressed();
                FileLog.e(TAG, "recordImpression........" + view.toString());
                if (teasers != null) {
                    teasers.getTeaser(teaserIndex).onTeaserShown();
                }
            } catch (Exception e) { FileLog.e(TAG, "ERRO 3........" + e.toString()); }
        }

        @Override
        public void handleClick(final View view) {
            try {


                // The click is counted and logged as an event before any activity starts.
                notifyAdClicked();
                FileLog.e(TAG, "handleClick........" + view);
                ApplicationLoader.getInstance().trackEvent("NewYandex", "Ads", null);





                    // Both branches open ZenActivity; a teaser click first stores the chosen
                    // teaser in ApplicationLoader, while the prompt opens it without storing one.
                    if (teasers == null) {
                        Intent socialIntent = new Intent(activityApp, ZenActivity.class);
                        activityApp.startActivity(socialIntent);
                    } else {
                        ApplicationLoader.getInstance().setTeaser(teasers.getTeaser(teaserIndex));
                        Intent socialIntent = new Intent(activityApp, ZenActivity.class);
                        activityApp.startActivity(socialIntent);
                    }

            } catch (Exception e) { FileLog.e(TAG, "ERRO 4........" + e.toString()); }



        }
    }




}
