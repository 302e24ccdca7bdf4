/*
 * Reports both through a separate SDK reporter bound to the API key and through the inherited
 * global path. init tags that reporter with a parent_app value built from the package name and
 * version, then requests the UUID without initializing the SDK itself. A prefix set through
 * logMessage is added to event ids and error messages only on the inherited path; the reporter
 * receives them unprefixed. init must run before any report, pause or resume call, since all of
 * them use the reporter.
 */
package com.yandex.common.metrica;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.yandex.metrica.IReporterInternal;
import com.yandex.metrica.YandexMetricaInternal;

import zen.AdRequestBuilder;
import zen.ApiKeys;

public class SharedMetricaImpl extends CommonMetricaImpl {
    private IReporterInternal reporter;
    private String eventPrefix;

    @Override
    public final void init(Context context) {
        PackageInfo pInfo;
        context = context.getApplicationContext();
        String appName = context.getPackageName();
        try {
            pInfo = context.getPackageManager().getPackageInfo(appName, 0);
        } catch (Exception e) {
            pInfo = null;
        }
        if (pInfo != null) {
            // Package com.example with version 1.2 and code 12 gives "com.example-1.2-12"; when
            // the package info lookup fails, the bare package name is used.
            appName = appName + "-" + pInfo.versionName + "-" + pInfo.versionCode;
        }
        this.reporter = YandexMetricaInternal.getReporter(context, ApiKeys.getApiKey());
        this.reporter.putAppEnvironmentValue("parent_app", appName);
        requestUuid(context);
    }

    @Override
    public final void logMessage(String prefix) {
        // An empty or null prefix is stored as null, which turns prefixing off.
        this.eventPrefix = AdRequestBuilder.isEmpty(prefix) ? null : prefix;
    }

    @Override
    public final void reportEvent(String eventId, String message) {
        this.reporter.reportEvent(eventId, message);
        String tmpId = eventId;
        if (this.eventPrefix != null) {
            tmpId = this.eventPrefix + eventId;
        }
        super.reportEvent(tmpId, message);
    }

    @Override
    public final void reportError(String message, Throwable throwable) {
        this.reporter.reportError(message, throwable);
        String tmpMessage = message;
        if (this.eventPrefix != null) {
            tmpMessage = this.eventPrefix + message;
        }
        super.reportError(tmpMessage, throwable);
    }

    @Override
    public final void onPause(Context context) {
        this.reporter.onPauseSession();
    }

    @Override
    public final void onResume(Context context) {
        this.reporter.onResumeSession();
    }
}
