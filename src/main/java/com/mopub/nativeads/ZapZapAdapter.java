/*
 * Serves a native ad for the app's own promotions from a remote ad server. loadNativeAd requests
 * one ad for the current language and parses the first JSON object. It then pre-caches the ad
 * image on the UI thread before handing a ZapZapAD to the listener. If the image cannot be cached,
 * deleteFile notifies the server by txid and the ad still loads with a fixed fallback icon. The ad
 * object reports impressions and clicks to the base class and also, through action, back to the ad
 * server keyed by the ad id.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelbenix.zapzap.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.browser.Browser;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.zapzap.Variaveis;

public class ZapZapAdapter extends CustomEventNative {

  String TAG            = "MOPUB_ZAPZAPAdapter";
  /**
   * Set from the latest parsed reply and read later by the image-failure callback; a newer request
   * on the same adapter overwrites it.
   */
  String txid;
  /**
   * Ad id from the latest parsed reply; ZapZapAD keeps its own copy for its tracking calls.
   */
  String ID             = "0";
  boolean optGruposCanais;

  /**
   * Unlike the map adapter, this needs no location; only the language varies between requests.
   */
  @Override
  protected void loadNativeAd(@NonNull final Context activity, @NonNull final CustomEventNativeListener customEventNativeListener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {

    FileLog.e(TAG ,"Cache....FAZ REQUISIÇÃO");

    // The request goes over plain HTTP with the language lower-cased, for example l=en.
    String url_app = "http://"+Variaveis.NEW_LOAD_BALANCE_ZAPZAP+        "/ads/zshowOne.php?"+
                                "app=zapzap"+
                                "&l="+LocaleController.getCurrentLanguage().toLowerCase();

    FileLog.e(TAG,url_app);

    AsyncHttpClient client = new AsyncHttpClient();
    // 5000 millisecond timeout; expiry arrives as onFailure and becomes a no-fill.
    client.setTimeout(5000);
    client.get(activity, url_app, new AsyncHttpResponseHandler() {
        @Override
        public void onStart(){}

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            try{
                String  str = new String(responseBody, "UTF-8");
                FileLog.e(TAG,str);

                // The bare word error is the server's way of saying there is no ad to serve.
                if(str.equals("error")){
                        customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                }else {
                        JSONArray  ja   =  new JSONArray(str);
                           // Runs once, using only the first element; an empty array throws here
                           // and is turned into a no-fill by the outer catch.
                           for (int i=0; i<1; i++) {

                              JSONObject jo = ja.getJSONObject(i);

                                      ID            = jo.getString("id");
                                      FileLog.e(TAG,jo.getString("image"));

                                      final JSONObject finalJo = jo;
                                      // The list holds just the one image, so caching success or
                                      // failure depends on that URL alone.
                                      List<String> urls = new ArrayList<String>();
                                      if(jo.getString("image") != null)
                                      {
                                          urls.add(jo.getString("image"));
                                      }

                                       // Captured before the asynchronous caching so the failure
                                       // callback can name the upload to delete.
                                       txid = finalJo.getString("txid");

                                      // Caching is started from the UI thread; the listener is
                                      // then called from the caching callbacks, not from this HTTP
                                      // callback.
                                      AndroidUtilities.runOnUIThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              NativeImageHelper.preCacheImages(activity, urls,
                                                      new NativeImageHelper.ImageListener() {
                                                          @Override
                                                          public void onImagesCached() {

                                                              // All fields are read again from the captured
                                                              // object; a missing key here becomes a no-fill even
                                                              // though the image was cached.
                                                              try  {
                                                                  customEventNativeListener.onNativeAdLoaded(new ZapZapAD(finalJo.getString("id"),
                                                                          finalJo.getString("image"),
                                                                          finalJo.getString("title"),
                                                                          finalJo.getString("desc"),
                                                                          finalJo.getString("link"),
                                                                                  finalJo.getString("real_link"),
                                                                          finalJo.getString("cta"),activity,customEventNativeListener));
                                                                  FileLog.e(TAG, "Native ad loaded.");
                                                              }catch (Exception e) {
                                                                      customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                                                                      e.printStackTrace();
                                                                  }

                                                          }
                                                          @Override
                                                          public void onImagesFailedToCache(NativeErrorCode errorCode) {

                                                              // On this path the ad still loads, so the listener
                                                              // gets onNativeAdLoaded and not a failure.
                                                              FileLog.e(TAG,"errorCode ("+txid+"): " +errorCode);
                                                              // Fire-and-forget: its result is only logged and
                                                              // does not hold back loading the fallback ad below.
                                                              deleteFile(txid);

                                                              // falls back to a default icon when the ad image cannot be cached
                                                              try  {
                                                                  customEventNativeListener.onNativeAdLoaded(new ZapZapAD(finalJo.getString("id"),
                                                                          "https://lh3.googleusercontent.com/oo3oqMKWHxp-Ot1UMLETv9R5ID6cjpyP25gJ5Nvf2h2eUkTrZfP_-GXsxkWv4WPd-dY=s360",
                                                                          finalJo.getString("title"),
                                                                          finalJo.getString("desc"),
                                                                          finalJo.getString("link"),
                                                                          finalJo.getString("real_link"),
                                                                          finalJo.getString("cta"),activity,customEventNativeListener));
                                                                  FileLog.e(TAG, "Native ad loaded.");
                                                              }catch (Exception e) {
                                                                  customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                                                                  e.printStackTrace();
                                                              }

                                                          }
                                                      });
                                          }
                                      });

                          }
                  }
        }catch (Exception e) {
                    // Catches decoding and JSON errors raised before caching starts; errors inside
                    // the caching callbacks are handled there instead.
                    FileLog.e(TAG,e.toString());
                    customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                }

      }
      // Any transport error or timeout ends as the same no-fill code as an empty reply.
      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
          FileLog.e(TAG,error.toString());
          customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
      }

    });


  }


  /**
   * Asks the server to remove the stored ad photo for this txid. It uses the application context,
   * so it does not depend on the ad's context, and it sets no timeout of its own.
   */
  public void deleteFile(String txid){

        String urlB = "http://"+ Variaveis.SERVICE_ZAPZAP+
                "/deletePhotoAds.php"+
                "?txid="+txid;

        AsyncHttpClient clientModB = new AsyncHttpClient();
        FileLog.e(TAG,urlB);
        // The response and any failure are only logged; nothing is retried or reported to the
        // listener.
        clientModB.get(ApplicationLoader.getInstance().getApplicationContext(), urlB, new AsyncHttpResponseHandler() {
            @Override
            public void onStart(){}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String str = new String(responseBody, "UTF-8");
                    FileLog.e(TAG, "RESP: " +str);


                }catch (Exception e){
                    FileLog.e(TAG,e.toString());
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                FileLog.e(TAG,error.toString());
                error.printStackTrace();
            }

        });

    }


  /**
   * Shows the square icon and hides the circular one. Nothing in this class calls it, so the
   * layout keeps whatever icon state it had.
   */
  public void entrada(View view){

    ImageView icone = ((ImageView) view.findViewById(R.id.native_icon_image));
        icone.setVisibility(View.VISIBLE);
    CircleImageView ci_icon = ((CircleImageView) view.findViewById(R.id.native_icon_image_news));
        ci_icon.setVisibility(View.INVISIBLE);

    }


  /**
   * Holds one served ad and reports its impressions and clicks both to the base class and, through
   * action, to the ad server.
   */
  class ZapZapAD extends StaticNativeAd {

      Context activityApp;
      String TAG        = "MOPUB_ZAPZAPAdapter";
      CustomEventNativeListener listener;
      String id,icone,titulo,descricao,link,real_link,cta;
      String ID         = "0";
      final ImpressionTracker impressionTracker;
      final NativeClickHandler nativeClickHandler;

      public ZapZapAD(@NonNull String id, @NonNull String icone, @NonNull String titulo, @NonNull String descricao,
                 @NonNull String link, @NonNull String real_link, @NonNull String cta, @NonNull final Context activity,
                 @NonNull CustomEventNativeListener listener) {

          activityApp = activity;
          // ID and id receive the same value; the tracking calls use ID.
          ID          = id;
          this.id = id;
          this.icone = icone;
          this.titulo = titulo;
          this.descricao = descricao;
          this.link = link;
          this.real_link = real_link;
          this.cta = cta;
          this.listener = listener;

          // Both helpers are tied to the ad's context; prepare registers the view with them, and
          // they later call recordImpression and handleClick.
          impressionTracker = new ImpressionTracker(activityApp);
          nativeClickHandler = new NativeClickHandler(activityApp);

      }



      /**
       * Unlike the map ad, this one leaves icon loading to the base class through setIconImageUrl
       * and keeps the server text unchanged.
       */
      @Override
      public void prepare(View view) {

          try {

              impressionTracker.addView(view, this);
              nativeClickHandler.setOnClickListener(view, this);
              FileLog.e(TAG, "View........" + view.toString());
              setIconImageUrl(icone);
              setTitle(titulo);
              setCallToAction(cta);
              setText(descricao);
              // The same link is stored as the click destination and opened directly in
              // handleClick; real_link is kept but not used by any shown method.
              setClickDestinationUrl(link);
              TextView txtTitulo   = (TextView) view.findViewById(R.id.native_title);
              txtTitulo.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));

          }catch (Exception e){
        FileLog.e(TAG,"ERRO 2........"+e.toString());
    }

      }

      /**
       * Each recorded impression sends one imp event to the server after the base class is told; a
       * failed send is only logged.
       */
      @Override
      public void recordImpression(View view) {
      try {
          FileLog.e(TAG, "recordImpression........" + view.toString());
          notifyAdImpressed();

              String tipo = "imp";
              action(tipo, ID);

      }catch (Exception e){
        FileLog.e(TAG,"ERRO 3........"+e.toString());
    }
  }

  /**
   * The link is opened first, so if Browser.openUrl throws, neither the click notification nor the
   * click event is sent.
   */
  @Override
  public void handleClick(View view) {

      try{
          FileLog.e(TAG, "handleClick........" + view);
          FileLog.e(TAG, "handleClick........" + link);
          Browser.openUrl(activityApp, link);
          notifyAdClicked();

          String tipo = "click";
              action(tipo, ID);

      }catch (Exception e){
        FileLog.e(TAG,"ERRO 4........"+e.toString());
    }

  }

      /**
       * Reports one event to the ad server, with tipo set to imp or click and the ad id. Values
       * are concatenated into the query as they are.
       */
      public void action(String tipo, String id){

          String urlaction = "http://"+Variaveis.NEW_LOAD_BALANCE_ZAPZAP+
                  "/ads/zadd.php"+
                  "?tipo="+tipo+
                  "&id="+id;

          FileLog.e(TAG,urlaction);

          AsyncHttpClient client = new AsyncHttpClient();
          client.setTimeout(5000);
          // Asynchronous with a 5000 millisecond timeout; the reply body is only logged and no
          // outcome feeds back into the ad.
          client.get(activityApp, urlaction, new AsyncHttpResponseHandler() {
              @Override
              public void onStart() {
              }

              @Override
              public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                  try {
                      String str = new String(responseBody, "UTF-8");
                      FileLog.e(TAG, str);


                  } catch (Exception e) {
                      FileLog.e(TAG, e.toString());
                  }
              }

              // A failed report is logged and dropped, so impressions or clicks lost in transit
              // are not counted by the server.
              @Override
              public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                  FileLog.e(TAG, error.toString());
              }

          });

      }


  }


}
