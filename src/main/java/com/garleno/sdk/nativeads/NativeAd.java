/*
 * Requests one native ad from the GarleNo online endpoint and reports the outcome to a
 * NativeAdListener. load builds a JSON request from the token, app package, locale, time zone, OS
 * version and MoPub advertising ID, then posts it on the AsyncTask thread pool. The response
 * callback converts the body into a NativeAdInfo, stores it and calls onLoaded or onLoadFailed
 * with an error code. notifyClick fires a GET to that ad's click URL, so it depends on an earlier
 * successful load. The header maps, converter and log listener are static and shared by all
 * instances.
 */
package com.garleno.sdk.nativeads;

import android.content.Context;
import android.os.AsyncTask;

import com.mopub.common.ClientMetadata;
import com.garleno.sdk.nativeads.listener.DefaultLogListener;
import com.garleno.sdk.nativeads.listener.DefaultNativeAdListener;
import com.garleno.sdk.nativeads.listener.LogLevel;
import com.garleno.sdk.nativeads.listener.LogListener;
import com.garleno.sdk.nativeads.listener.NativeAdListener;
import com.garleno.sdk.nativeads.net.AsyncGet;
import com.garleno.sdk.nativeads.net.AsyncPost;

import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAd {

    private static final String ONLINE_API_URL = "https://onlineapi.garleno.com/online";

    private static final Map<String, String> adHeaderParams = new HashMap<>();
    private static final Map<String, String> clickHeaderParams;
    private static final String userAgent = System.getProperty("http.agent");

    private static final int REQUEST_TIMEOUT = 5_000;                // 5 sec.

    private static final OnlineApiToNativeAdInfoConverter onlineApiToNativeAdInfoConverter =
            new OnlineApiToNativeAdInfoConverter();

    static {
        adHeaderParams.put("Content-Type", "application/json");
        adHeaderParams.put("User-Agent", userAgent);
        clickHeaderParams = new HashMap<>();
        clickHeaderParams.put("User-Agent", userAgent);
    }

    /**
     * Static, so setLogListener changes logging for every NativeAd instance, including requests
     * already in flight.
     */
    private static volatile LogListener logListener = new DefaultLogListener();

    private NativeAdListener nativeAdListener = new DefaultNativeAdListener();
    private NativeAdInfo nativeAdInfo;

    private Context context;

    public NativeAd(final Context context) {
        this.context = context;
    }

    /**
     * The listener is read when each callback runs, not captured at load time, so replacing it
     * redirects results of a load still in flight.
     */
    public void setListener(final NativeAdListener listener) {
        this.nativeAdListener = listener;
    }

    public static void setLogListener(final LogListener listener) {
        logListener = listener;
    }

    public NativeAdInfo getNativeAdInfo() {
        return nativeAdInfo;
    }

    /**
     * Fails at once, before any network call, when the token is null or the request JSON cannot be
     * built; otherwise the result arrives later through the listener.
     */
    public void load(String accessToken, String adUnitId) {
        String requestBody;
        if (accessToken == null) {
            logListener.log(LogLevel.ERROR, "Missing access token", null);
            nativeAdListener.onLoadFailed(null, NativeErrorCode.NO_TOKEN);
            return;
        }
        try {
            // Pretty-printed with an indent of two; this string is sent as the POST body.
            String requestBodyJson = getRequestBodyJson(accessToken, adUnitId).toString(2);
            requestBody = requestBodyJson;
        }
        catch (JSONException je) {
            logListener.log(LogLevel.ERROR, "GarleNo ad failed due to response parsing", je);
            nativeAdListener.onLoadFailed(je, NativeErrorCode.OTHER);
            return;
        }
        new AsyncPost(ONLINE_API_URL, requestBody, adHeaderParams, REQUEST_TIMEOUT) {

            @Override
            protected void onPostExecute(final String output) {
                // The listener is null after destroy; the response is then discarded and
                // nativeAdInfo stays unchanged.
                if (nativeAdListener == null) {
                    return;
                }
                try {
                    // A null result means no 1200x627 ad came back and maps to NO_FILL; malformed
                    // JSON or a missing field throws and maps to OTHER in the catch.
                    nativeAdInfo = onlineApiToNativeAdInfoConverter.convert(output);
                    if (nativeAdInfo != null) {
                        logListener.log(LogLevel.INFO, "Native ad loaded: " + nativeAdInfo.getTitle(), null);
                        nativeAdListener.onLoaded(NativeAd.this);
                    }
                    else {
                        logListener.log(LogLevel.WARN, "No fill from GarleNo network", null);
                        nativeAdListener.onLoadFailed(null, NativeErrorCode.NO_FILL);
                    }
                }
                catch (Exception e) {
                    logListener.log(LogLevel.ERROR, "GarleNo ad failed loading", e);
                    nativeAdListener.onLoadFailed(e, NativeErrorCode.OTHER);
                }
            }

            @Override
            protected void onError(Exception e) {
                super.onError(e);
                // Logged before the null check, so network failures are still logged after
                // destroy.
                logListener.log(LogLevel.ERROR, "GarleNo ad failed loading due to network", e);
                if (nativeAdListener == null) {
                    return;
                }
                // SocketTimeoutException is an InterruptedIOException, so a timed-out request
                // reports NETWORK_TIMEOUT and any other exception reports NETWORK_FAILED.
                if (e instanceof InterruptedIOException) {
                    nativeAdListener.onLoadFailed(e, NativeErrorCode.NETWORK_TIMEOUT);
                }
                else {
                    nativeAdListener.onLoadFailed(e, NativeErrorCode.NETWORK_FAILED);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Needs a prior successful load, since nativeAdInfo is read without a null check; the response
     * body is ignored and only success or failure is logged.
     */
    public void notifyClick() {
        new AsyncGet(nativeAdInfo.clickUrl, clickHeaderParams, REQUEST_TIMEOUT) {

            @Override
            protected void onPostExecute(final String output) {
                logListener.log(LogLevel.INFO, "GarleNo click notified", null);
            }

            @Override
            protected void onError(Exception e) {
                super.onError(e);
                logListener.log(LogLevel.ERROR, "Failed notifying GarleNo click", e);
            }

            @Override
            protected void onUrl(String url) {
                super.onUrl(url);
                logListener.log(LogLevel.DEBUG, "Firing click event: " + url, null);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The unit id is the given id, or native when null, joined to the dimensions; for example null
     * and 1200x627 give native_1200x627.
     */
    private JSONObject getAdUnit(String adUnitId, String dimensions) throws JSONException {
        JSONObject adUnit = new JSONObject();
        adUnitId = ((adUnitId == null) ?  "native" : adUnitId) + "_" + dimensions;
        adUnit.put("ad_unit_id", adUnitId);
        adUnit.put("ad_unit_type", "image");
        adUnit.put("ad_unit_num", "1");
        JSONObject adProperties = new JSONObject();
        adProperties.put("image_dimensions", dimensions);
        adUnit.put("ad_properties", adProperties);
        return adUnit;
    }

    private String getAppPackage() {
        return context.getApplicationContext().getPackageName();
    }

    /**
     * Only a single 1200x627 image unit is requested, the one size
     * OnlineApiToNativeAdInfoConverter accepts from the response.
     */
    private JSONObject getRequestBodyJson(final String accessToken, final String adUnitId) throws JSONException {
        final ClientMetadata clientMetadata = ClientMetadata.getInstance();
        // The ID comes from MoPub's ClientMetadata rather than DeviceId, and normalizeDeviceId
        // strips everything up to the first colon.
        String advertisingId = clientMetadata.getMoPubIdentifier().getAdvertisingInfo().getIdWithPrefix(true);
        if (advertisingId != null)
            advertisingId = normalizeDeviceId(advertisingId);

        final JSONObject body = new JSONObject();
        body.put("access_token", accessToken);
        body.put("request_origin", "client");

        final String appPackage = getAppPackage();
        final JSONObject publisherInfo = new JSONObject();
        publisherInfo.put("app_id", appPackage);
        publisherInfo.put("publisher_token", appPackage);
        body.put("publisher_info", publisherInfo);

        final JSONObject userInfo = new JSONObject();
        userInfo.put("platform", "android");
        userInfo.put("os_version", clientMetadata.getDeviceOsVersion());
        userInfo.put("platform", "android");
        userInfo.put("language", Locale.getDefault().getLanguage());
        userInfo.put("timezone", TimeZone.getDefault().getID());
        body.put("user_info", userInfo);

        final JSONObject userId = new JSONObject();
        // With org.json, putting a null value removes the gaid key instead of storing null.
        userId.put("gaid", advertisingId);
        userInfo.put("user_id", userId);

        JSONArray adUnits = new JSONArray();
        String size1x1 = "1200x627";
        adUnits.put(getAdUnit(adUnitId, size1x1));
        body.put("ad_units", adUnits);

        return body;
    }

    public void destroy() {
        // Callbacks still in flight after this are dropped.
        nativeAdListener = null;
    }

    /**
     * Returns the text after the first colon, e.g. x:1234 gives 1234; with no colon indexOf is -1,
     * so the whole string is returned.
     */
    private String normalizeDeviceId(String id) {
        return id.substring(id.indexOf(":")+1);
    }
}
