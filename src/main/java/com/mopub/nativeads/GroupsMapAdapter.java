/*
 * Serves a native ad that points to a nearby map location, built from the device's current
 * position. loadNativeAd checks that a location is known, sends it with the current language to a
 * remote endpoint, and turns the first JSON object of the reply into a GroupsMapAD handed to the
 * listener; every failure path reports NETWORK_NO_FILL instead. The inner ad object fills its text
 * and circular photo when the view is prepared. On a click it opens the GroupMaps screen with the
 * ad's coordinates as string extras. entrada and prepare toggle the same two icon views in turn,
 * so the square icon ends up hidden.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelbenix.zapzap.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.zapzap.Variaveis;
import org.telegram.zapzap.zapgrupos.GroupMaps;

public class GroupsMapAdapter extends CustomEventNative {

  String TAG = "MOPUB_GMAP";

  /**
   * Finishes by calling the listener exactly once per path: immediately when no location is known,
   * otherwise from the asynchronous HTTP callbacks once the reply or failure arrives.
   */
  @Override
  protected void loadNativeAd(@NonNull final Context activity, @NonNull final CustomEventNativeListener customEventNativeListener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {

      FileLog.e(TAG ,"Cache....FAZ REQUISIÇÃO");

      // With no known position there is nothing to query, so the request is skipped and the ad
      // reports no fill straight away.
      if (ApplicationLoader.getInstance().getminhaLocalizacao() == null) {
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                FileLog.e(TAG, "Não consegue a localização...");
              }else {

                 // Coordinates are appended exactly as the double values print and the language
                 // code is lower-cased, for example lat=-23.5&lng=-46.6&l=pt.
                 String url_app= ("https://"+Variaveis.AWS_URL_ADS+        "/showMap"+
                                              "?lat="+ApplicationLoader.getInstance().getminhaLocalizacao().latitude+
                                              "&lng="+ApplicationLoader.getInstance().getminhaLocalizacao().longitude+
                                              "&l="+LocaleController.getCurrentLanguage().toLowerCase());

                  FileLog.e(TAG, url_app);

                      AsyncHttpClient client = new AsyncHttpClient();
                      // The timeout is 5000 milliseconds, so a slow server turns into onFailure
                      // and a no-fill result instead of a hanging ad slot.
                      client.setTimeout(5000);
                      client.get(activity, url_app, new AsyncHttpResponseHandler() {
                      @Override
                      public void onStart(){}

                      @Override
                      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                          try{
                              String        str = new String(responseBody, "UTF-8");
                              FileLog.e(TAG,str);

                                   // The server signals no result by replying with the bare word
                                   // error rather than an empty array.
                                   if(str.equals("error")){
                                          customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                                   }else {
                                                  JSONArray  ja   =  new JSONArray(str);
                                                     // The loop runs once, so only the first element is
                                                     // used; an empty array makes getJSONObject throw,
                                                     // which lands in the catch below as a no-fill.
                                                     for (int i=0; i<1; i++){

                                                        JSONObject jo = ja.getJSONObject(i);

                                                        FileLog.e(TAG, jo.getString("point_photo"));

                                                              // Every field is read with getString, so a missing
                                                              // key throws and the ad fails as a whole instead of
                                                              // loading partly filled. The descricao passed here
                                                              // is later replaced in prepare.
                                                              customEventNativeListener.onNativeAdLoaded(new GroupsMapAD(jo.getString("lat"), jo.getString("lng"), jo.getString("distance"), jo.getString("point_name"),
                                                                      jo.getString("point_photo"), jo.getString("descricao"),
                                                                      jo.getString("link"), jo.getString("cta"),activity));

                                                      }
                              }
                          }catch (Exception e) {
                             // Covers a bad encoding, malformed JSON and missing keys alike; all
                             // of them become the same NETWORK_NO_FILL code.
                             FileLog.e(TAG,e.toString());
                             customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                          }

                      }
                      @Override
                      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                          FileLog.e(TAG,error.toString());
                          customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                      }

                  });


               }

  }

  /**
   * Shows the square native icon and hides the circular one. prepare calls this first and then
   * reverses both, so after prepare the circular icon is the visible one.
   */
  public void entrada(View view){

    ImageView icone = ((ImageView) view.findViewById(R.id.native_icon_image));
    icone.setVisibility(View.VISIBLE);
    CircleImageView ci_icon = ((CircleImageView) view.findViewById(R.id.native_icon_image_news));
    ci_icon.setVisibility(View.INVISIBLE);

  }



  /**
   * Inner, non-static class, so it keeps a reference to the adapter and can call its entrada
   * method.
   */
  class GroupsMapAD extends StaticNativeAd {

      Context activityApp;
      String TAG        = "MOPUB_GROUPSMAP";
      String lat,lng,point_name,point_photo,descricao,link,cta,distance;
      String ID         = "0";
      final ImpressionTracker impressionTracker;
      final NativeClickHandler nativeClickHandler;


      /**
       * The coordinates and distance stay as the strings the server sent; distance is parsed only
       * when the view is prepared.
       */
      public GroupsMapAD(@NonNull String lat,  @NonNull String lng,  @NonNull String distance,  @NonNull String point_name,
                         @NonNull String point_photo,  @NonNull String descricao,  @NonNull String link,  @NonNull String cta, @NonNull final Context activity) {

          activityApp = activity;
          this.lat = lat;
          this.lng = lng;
          this.point_name = point_name;
          this.point_photo = point_photo;
          this.descricao = descricao;
          this.link = link;
          this.cta = cta;
          this.distance = distance;

          impressionTracker   = new ImpressionTracker(activityApp);
          nativeClickHandler  = new NativeClickHandler(activityApp);


      }



      /**
       * Binds tracking and clicks to the view before filling it. The whole body is wrapped so that
       * a missing child view or a bad value only logs and leaves the view partly filled.
       */
      @Override
      public void prepare(View view) {

          try {

              impressionTracker.addView(view, this);
              nativeClickHandler.setOnClickListener(view, this);
              // Runs before the icon toggling below, so its visibility changes are overwritten
              // within this same call.
              entrada(view);
              FileLog.e(TAG ,"View........"+view.toString());
              FileLog.e(TAG ,"distance........"+distance);

              // An unparseable distance keeps 0, so the text still renders, as 0 followed by the
              // kilometre word.
              double d_dist = 0;
              try {
                  d_dist   = Double.parseDouble(distance);
              }catch (Exception e){
                  FileLog.e(TAG, e.toString());
              }


              // The description from the server is discarded here; the text shown is always the
              // localized distance template.
              descricao = LocaleController.getString(
                      "Z_PoisDistancia", R.string.Z_PoisDistancia
              );

              // The distance is truncated, not rounded, before it replaces the %%1 token: a
              // distance of "3.9" parses to 3.9 and is shown as 3 plus the localized kilometre
              // word.
              descricao = descricao.replace("%%1",
                      ((int) d_dist)+" "+LocaleController.getString(
                      "Z_Kilometros", R.string.Z_Kilometros
              ));

              setTitle(point_name);
              setCallToAction(cta);
              setText(descricao);

              // Recolors the title on every prepare so it follows the active theme.
              TextView txtTitulo   = (TextView) view.findViewById(R.id.native_title);
              txtTitulo.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));

              ImageView icone = ((ImageView) view.findViewById(R.id.native_icon_image));
              icone.setVisibility(View.INVISIBLE);
              CircleImageView ci_icon = ((CircleImageView) view.findViewById(R.id.native_icon_image_news));
              ci_icon.setVisibility(View.VISIBLE);
              // Picasso loads the server-supplied photo into the circular view asynchronously;
              // prepare returns before the image appears.
              Picasso.with(activityApp).load(point_photo).into(ci_icon);

          }catch (Exception e){
            FileLog.e(TAG,"ERRO 2........"+e.toString());
        }

      }

      /**
       * Only forwards the impression to the base class; no server call is made for this ad type.
       */
      @Override
      public void recordImpression(View view) {
          try {
              FileLog.e(TAG ,"recordImpression........"+view.toString());
              notifyAdImpressed();

      }catch (Exception e){
        FileLog.e(TAG,"ERRO 3........"+e.toString());
    }
  }

  /**
   * Reports the click before starting the map screen, so it is counted even if the activity fails
   * to start and the exception is only logged.
   */
  @Override
  public void handleClick(View view) {

      try{

          FileLog.e(TAG ,"handleClick........"+view);
          notifyAdClicked();


          // Latitude and longitude are passed as strings under s_lat and s_lng, in the form the
          // server sent them.
          Intent intent = new Intent(activityApp, GroupMaps.class);
          intent.putExtra("s_lat", lat);
          intent.putExtra("s_lng", lng);
          activityApp.startActivity(intent);

      }catch (Exception e){
        FileLog.e(TAG,"ERRO 4........"+e.toString());
    }

  }


}



}
