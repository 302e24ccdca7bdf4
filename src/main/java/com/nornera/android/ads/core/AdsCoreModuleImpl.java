/*
 * requestAd runs in three stages. build merges the params' JSON with app_id and ad_unit_id,
 * convert turns the raw bytes into a JSONObject or null, and the listener parses that object with
 * the request's handler. Every outcome, success or failure, reaches onLoaded or onFailed through
 * ThreadPool.postOnMain. The timeout and its unit come from the request's params. The full-screen
 * ad field is independent of requests: it holds whatever the last setFullscreenAd stored.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.fullscreen.FullscreenAd;
import com.nornera.android.ads.private_.ApiEndpoints;
import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.builders.SimpleHttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.util.ThreadPool;

import in.ubee.api.ads.AdError;
import in.ubee.api.exception.AdvertisementException;

import org.json.JSONObject;

/**
 * Sends an ad request to the ad server (ApiEndpoints' ad_for): the request's params as JSON with
 * the app id, answered with one ad that the request's parser reads. An empty answer or the error
 * "advertisement.no_ad_available" is no fill; the callbacks run on the main thread.
 */
public class AdsCoreModuleImpl implements AdsCoreModule
{
    /**
     * One handler chain is shared by all requests built here; the static block below registers the
     * advertisement error handler on it once, when the class loads.
     */
    private static final ErrorHandlerManager errorHandlerManager = new ErrorHandlerManager();

    static
    {
        errorHandlerManager.addErrorHandler(AdvertisementException.ERROR_HANDLER);
    }

    private FullscreenAd fullscreenAd;

    @Override
    @SuppressWarnings("unchecked")
    public void requestAd(final AdLoadRequest request)
    {
        final Context context = request.getContext();
        Communication.executeAsync(new SimpleHttpRequestBuilder<JSONObject>(errorHandlerManager)
        {
            @Override
            public HttpRequestParams build() throws Throwable
            {
                JSONObject body = request.getParams().buildParams(context);
                // putOpt skips null values, so with no stored app id the body has no app_id key; a
                // non-null id replaces any app_id the params already put.
                body.putOpt("app_id", AppIdStore.getAppId(context));
                body.putOpt("ad_unit_id", request.getParams().getAdUnitId());
                HttpRequestParams params = new HttpRequestParams(context, ApiEndpoints.getAdForMethod());
                params.setHeaders(HttpUtils.getHeaderGroupForJson());
                params.setBody(body);
                return params;
            }

            @Override
            public JSONObject convert(byte[] data) throws Throwable
            {
                // A missing or zero-length body becomes null, which onRequestFinished treats as no
                // fill; otherwise the bytes are decoded as UTF-8 and must form a JSON object, or
                // JSONException is thrown.
                return data == null || data.length == 0 ? null : new JSONObject(new String(data, "UTF-8"));
            }
        }, new RequestListener<JSONObject>()
        {
            @Override
            public void onRequestFinished(JSONObject answer)
            {
                if (answer == null)
                {
                    fail(request, AdError.NO_FILL);
                    return;
                }
                try
                {
                    // The cast expects the request's handler to be an AdParser; any exception from
                    // the cast or from parsing, such as an unexpected ad_content_type, ends in
                    // INTERNAL_ERROR instead of reaching the caller.
                    final AdResult result = ((AdParser) request.getHandler()).parseAd(context, answer);
                    main(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            request.onLoaded(result);
                        }
                    });
                }
                catch (Exception e)
                {
                    fail(request, AdError.INTERNAL_ERROR);
                }
            }

            @Override
            public void onRequestFailed(NorneRaException error)
            {
                fail(request, AdError.fromThrowable(error));
            }
        }, request.getParams().getTimeout(), request.getParams().getTimeUnit());
    }

    /**
     * Posts onFailed to the main thread so that failures arrive on the same thread as successes.
     */
    private static void fail(final AdLoadRequest request, final AdError error)
    {
        main(new Runnable()
        {
            @Override
            public void run()
            {
                request.onFailed(error);
            }
        });
    }

    private static void main(Runnable runnable)
    {
        ThreadPool.postOnMain(runnable);
    }

    @Override
    public FullscreenAd getFullscreenAd()
    {
        return fullscreenAd;
    }

    @Override
    public void setFullscreenAd(FullscreenAd ad)
    {
        fullscreenAd = ad;
    }
}
