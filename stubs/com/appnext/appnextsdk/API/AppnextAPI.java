/*
 * Stand-in for the Appnext ad service (the real SDK is not served; its service can't be had):
 * loads ads for a placement from the stand-in ad server on the host of the setting zapzap.backend
 * (path /appnext), reports impressions and clicks to it, and opens the ad's store page on a click.
 * Listener calls come on the main thread.
 */
package com.appnext.appnextsdk.API;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class AppnextAPI {

    public interface AppnextAdListener {
        void onAdsLoaded(ArrayList<AppnextAd> ads);

        void onError(String error);
    }

    private static final String BASE = "http://" + System.getProperty("zapzap.backend") + "/appnext/";
    private final Context context;
    private final String placementId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AppnextAdListener adListener;

    public AppnextAPI(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    public void setAdListener(AppnextAdListener listener) {
        adListener = listener;
    }

    public void loadAds(final AppnextAdRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AppnextAd> ads = new ArrayList<>();
                String error = null;
                try {
                    JSONArray array = new JSONArray(get("ads?placement=" + enc(placementId) + "&count=" + request.count
                            + "&postback=" + enc(request.postback)));
                    for (int i = 0; i < array.length(); i++) {
                        ads.add(new AppnextAd(array.getJSONObject(i)));
                    }
                    if (ads.isEmpty()) {
                        error = "No Ads";
                    }
                } catch (Exception e) {
                    error = "Connection Error";
                }
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adListener == null) {
                            return;
                        }
                        if (failure == null) {
                            adListener.onAdsLoaded(ads);
                        } else {
                            adListener.onError(failure);
                        }
                    }
                });
            }
        }).start();
    }

    public void adImpression(AppnextAd ad) {
        track("impression", ad);
    }

    public void adClicked(AppnextAd ad) {
        track("click", ad);
        openStore(ad.getStoreUrl());
    }

    public void privacyClicked(AppnextAd ad) {
        openStore(BASE + "privacy");
    }

    private void openStore(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // no app on the device opens the store's link
        }
    }

    private void track(final String event, final AppnextAd ad) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    get("track?event=" + event + "&banner=" + enc(ad.getBannerID()) + "&placement=" + enc(placementId));
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    private static String enc(String s) throws java.io.UnsupportedEncodingException {
        return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    }

    private static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        if (c.getResponseCode() != 200) {
            throw new java.io.IOException("HTTP " + c.getResponseCode());
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
