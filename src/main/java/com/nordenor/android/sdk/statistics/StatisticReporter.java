/*
 * Builds tracking URLs for SDK events and posts each on its own background thread. An instance
 * carries a network flag, banner id and placement id set through setters, and these shape every
 * URL it sends afterwards. The sendStatistic overloads URL-encode an optional description and pass
 * it to sendStatisticData, which builds a short track code from the event code and hashes of the
 * package name and placement id, then hands the finished URL to executeRequest.
 */
package com.nordenor.android.sdk.statistics;

import android.content.Context;
import android.provider.Settings;

import com.nordenor.android.sdk.util.AdClientLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Reporter logic implementation for sending statistic events
 */
public class StatisticReporter {
    /**
     * Base URLs chosen in sendStatisticData by isOwnNetwork; each ends in "?" so parameters follow
     * directly.
     */
    private static String defaultTrackUrl = "http://track.stats-host.example/trackcnt/YOUR_TRACK_KEY_1/?";
    private static String ownNetworkTrackUrl = "http://track.stats-host.example/trackcnt/YOUR_TRACK_KEY_2/?";
    private static String spareTrackUrl = "http://track.ad-network.example/trackcnt/YOUR_TRACK_KEY_3/?";

    private static String counterUrl1 = "http://www.counter-host.example/a/YOUR_COUNTER_ID_1/z";
    private static String counterUrl2 = "http://www.counter-host.example/a/YOUR_COUNTER_ID_2/z";
    private static String counterUrl3 = "http://www.counter-host.example/a/YOUR_COUNTER_ID_3/z";


    private boolean isOwnNetwork = false;
    private String bannerId = "";
    private String placementId = "";

    /**
     * Send statistic event
     *
     * @param context       current context
     * @param typeStatistic statistic event type, see {@link com.nordenor.android.sdk.statistics.StatisticType}
     */
    public void sendStatistic(Context context, StatisticType typeStatistic) {
        // Sends no description at all, so the URL carries no ex parameter.
        sendStatisticData(context, typeStatistic, "");
    }

    /**
     * Send statistic event
     *
     * @param context       current context
     * @param typeStatistic statistic event type, see {@link com.nordenor.android.sdk.statistics.StatisticType}
     * @param message       additional data to include to statistic event
     */
    public void sendStatistic(Context context, StatisticType typeStatistic, String message) {
        String description = "";
        try {
            // A null message leaves only the type's description. UTF-8 encoding turns spaces into
            // "+". If encoding fails, description stays empty and ex is omitted.
            description = URLEncoder.encode(typeStatistic.getDescription() + (message == null ? "" : ". " + message), "utf-8");
        } catch (UnsupportedEncodingException e) {
            AdClientLog.d("AdClientSDK", e.getMessage(), e);
        }
        sendStatisticData(context, typeStatistic, description);
    }

    public void sendStatisticData(Context context, StatisticType typeStatistic, String descrription) {
        // toHexString renders the hash as unsigned hex without leading zeros, one to eight digits;
        // substring(0, 4) below needs at least four.
        String pkgNameHex = Integer.toHexString(context.getPackageName().hashCode());
        String placementIdHex = Integer.toHexString(placementId.hashCode());
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Code, first four package-hash digits, then the last two placement-hash digits, all upper
        // case. Code "AV", package hex "1a2b3c4d" and placement hex "5f3e" give "AV1A2B3E"; a
        // placement hex of two digits or fewer is used whole.
        String trackValue = typeStatistic.getCode()
                            + pkgNameHex.substring(0, 4).toUpperCase()
                            + (placementIdHex.length() > 2 ? placementIdHex.substring(placementIdHex.length() - 2, placementIdHex.length()).toUpperCase() : placementIdHex.toUpperCase());

        // The device id is appended unencoded; ex appears only when the description is non-empty.
        final String requestURL = (isOwnNetwork ? ownNetworkTrackUrl : defaultTrackUrl) + "data=" + trackValue +
                                  "&bid=" + (bannerId == null ? "" : bannerId) + "&v=" + "3.7.1" +
                                  "&did=" + deviceId + (descrription.equals("") ? "" : "&ex=" + descrription);

        executeRequest(requestURL);
    }

    /**
     * Each call starts a new thread with a fresh client. Its cookie store is cleared before
     * sending, the response is ignored and an IOException is only logged.
     */
    private void executeRequest(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                ((AbstractHttpClient) httpclient).getCookieStore().clear();
                AdClientLog.d("AdClientSDK", "StatisticWorker: request = " + url);
                try {
                    httpclient.execute(httpPost);
                } catch (IOException e) {
                    AdClientLog.d("AdClientSDK", e.getMessage(), e);
                }
            }
        }).start();
    }


    public void setOwnNetwork(boolean ownNetwork) {
        isOwnNetwork = ownNetwork;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }


}
