/*
 * Connects the app to the Metrica SDK. init sets the SDK up with the API key and then asks for the
 * device UUID. Reporting methods forward events and errors, and the lifecycle methods forward
 * activity resume and pause. The UUID request ends in one of two SDK callbacks on this object:
 * onReceive tells every registered listener the UUID is ready and opens a latch shared by all
 * instances, while onRequestError records an error code and tells listeners the request failed.
 * awaitUuid lets a thread block on that latch, and getErrorCode exposes the last recorded failure.
 */
package com.yandex.common.metrica;

import android.app.Activity;
import android.content.Context;

import com.yandex.metrica.IIdentifierCallback;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaInternal;
import com.yandex.metrica.YandexMetricaInternalConfig;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CountDownLatch;

import zen.AdRequestBuilder;
import zen.Ad;
import zen.ApiKeys;
import zen.ErrorCodes;
import zen.FeedListenerSet;
import zen.MetricaApi;
import zen.PlacementIdMatcher;

public class CommonMetricaImpl implements IIdentifierCallback, MetricaApi {
    /**
     * Static, so every instance shares it. With a count of one, the first release opens it for
     * good, and later releases change nothing.
     */
    private static final CountDownLatch uuidLatch = new CountDownLatch(1);
    private final FeedListenerSet listeners = new FeedListenerSet();
    /**
     * volatile so a code stored in onRequestError is seen by getErrorCode on other threads; 0
     * means no error is recorded.
     */
    private volatile int errorCode;

    public CommonMetricaImpl() {
        this.errorCode = 0;
    }

    /**
     * Clears any earlier error before opening the latch, so callers woken by it read code 0.
     */
    private void releaseUuidWaiters() {
        this.errorCode = 0;
        uuidLatch.countDown();
    }

    @Override
    public final int getErrorCode() {
        return this.errorCode;
    }

    @Override
    public final String getUuid(Context context) {
        String uuid = YandexMetricaInternal.getUuId(context);
        // The SDK may not have a UUID yet; null is turned into "", so this method never returns
        // null.
        return uuid == null ? "" : uuid;
    }

    @Override
    public final void awaitUuid() {
        // Waits only when ApiKeys.isLogEnabled() is true; otherwise the call returns at once. An
        // interrupt ends the wait, and the method then returns normally.
        if (ApiKeys.isLogEnabled()) {
            try {
                new StringBuilder("waitUuid >>>> threadName=").append(Thread.currentThread().getName());
                uuidLatch.await();
            } catch (InterruptedException e) {
                new StringBuilder("waitUuid threadName=").append(Thread.currentThread().getName());
            } finally {
                new StringBuilder("waitUuid <<<< threadName=").append(Thread.currentThread().getName());
            }
        }
    }

    @Override
    public void init(Context context) {
        // The SDK is given the application-wide context rather than the caller's context.
        context = context.getApplicationContext();
        YandexMetricaInternalConfig.Builder newBuilder = YandexMetricaInternalConfig.newBuilder(ApiKeys.getApiKey());
        String customHost = null;
        if (!AdRequestBuilder.isEmpty(customHost)) {
            newBuilder.setCustomHost(customHost);
        }
        YandexMetricaInternal.initialize(context, newBuilder.build());
        // Runs after initialize, so the UUID request goes to an SDK that is already set up.
        requestUuid(context);
    }

    @Override
    public void logMessage(String message) {
    }

    @Override
    public void reportEvent(String eventId, String message) {
        // A null message selects the one-argument SDK call instead of passing null through.
        if (message != null) {
            YandexMetrica.reportEvent(eventId, message);
        } else {
            YandexMetrica.reportEvent(eventId);
        }
        Object[] args = new Object[2];
        args[0] = eventId;
        args[1] = message;
    }

    @Override
    public final void reportEvent(String eventId) {
        reportEvent(eventId, (String) null);
    }

    @Override
    public final void reportEventWithValue(String eventId, String name, Object value) {
        // Builds a one-field JSON string from a template with two %s slots, filled with name and
        // then value.toString(); a null value becomes "". With the slots filled in order, name
        // "count" and value 3 give {"count":"3"}. The result is reported as the event message.
        String json = "{\"%s\":\"%s\"}";
        Object[] args = new Object[2];
        args[0] = name;
        args[1] = value != null ? value.toString() : "";
        json = PlacementIdMatcher.format(json, args);
        reportEvent(eventId, json);
    }

    @Override
    public void reportError(String message, Throwable throwable) {
        // throwable must be non-null, because its toString is called right after the report.
        YandexMetrica.reportError(message, throwable);
        Object[] args = new Object[2];
        args[0] = message;
        args[1] = throwable.toString();
    }

    @Override
    public final void reportException(String message) {
        // A new Throwable records the caller's stack trace, so the report has a location even
        // though no exception was thrown.
        reportError(message, new Throwable());
    }

    @Override
    public final void addListener(Ad listener) {
        this.listeners.add(listener);
    }

    @Override
    public final void removeListener(Ad listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void onResume(Context context) {
        // Only Activity contexts reach the SDK; any other context is ignored. onPause follows the
        // same rule.
        if (context instanceof Activity) {
            YandexMetrica.onResumeActivity((Activity) context);
        }
    }

    @Override
    public void onPause(Context context) {
        if (context instanceof Activity) {
            YandexMetrica.onPauseActivity((Activity) context);
        }
    }

    @Override
    public final String getDeviceId(Context context) {
        String deviceId = YandexMetricaInternal.getDeviceId(context);
        // A missing device id is returned as "" rather than null.
        return deviceId == null ? "" : deviceId;
    }

    @Override
    public final void refreshUuid(Context context) {
        // Unlike requestUuid, this clears the error code first, so a retry starts from 0 while the
        // SDK request is still pending.
        this.errorCode = 0;
        if (YandexMetricaInternal.getUuId(context) != null) {
            releaseUuidWaiters();
        } else {
            YandexMetricaInternal.requestStartupIdentifiers(context, this);
        }
    }

    /**
     * If the SDK already has a UUID, the latch opens now. Otherwise the SDK is asked for startup
     * identifiers and answers later through onReceive or onRequestError on this object.
     */
    protected final void requestUuid(Context context) {
        if (YandexMetricaInternal.getUuId(context) != null) {
            releaseUuidWaiters();
        } else {
            YandexMetricaInternal.requestStartupIdentifiers(context, this);
        }
    }

    @Override
    public void onReceive(Map<String, String> data) {
        Iterator it = data.entrySet().iterator();
        while (it.hasNext()) {
            Entry entry = (Entry) it.next();
            Object[] args = new Object[2];
            args[0] = entry.getKey();
            args[1] = entry.getValue();
        }
        // Listeners get onUuidReady before the latch opens and before awaitUuid callers resume.
        Iterator it2 = this.listeners.iterator();
        while (it2.hasNext()) {
            ((Ad) it2.next()).onUuidReady();
        }
        releaseUuidWaiters();
    }

    @Override
    public void onRequestError(IIdentifierCallback.Reason error) {
        new StringBuilder("onRequestError ").append(error);
        // Reasons other than the three listed cases leave errorCode unchanged. The latch is not
        // opened here, so awaitUuid callers keep waiting for a later success.
        switch (error) {
            case UNKNOWN:
                this.errorCode = ErrorCodes.UNKNOWN;
                break;
            case NETWORK:
                this.errorCode = ErrorCodes.NETWORK;
                break;
            case INVALID_RESPONSE:
                this.errorCode = ErrorCodes.INVALID_RESPONSE;
                break;
        }
        // Each listener is told after the code is stored, so it can read that code through
        // getErrorCode.
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            Ad ad = (Ad) it.next();
            int code = this.errorCode;
            ad.onUuidError();
        }
    }
}
