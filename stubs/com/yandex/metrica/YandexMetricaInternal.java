/* Stand-in for the internal AppMetrica API that no served mobmetricalib (2.40-3.16.2) holds: only the members the news feed (com.yandex.common.metrica) calls. Events go to the served public YandexMetrica 2.78. */
package com.yandex.metrica;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

public final class YandexMetricaInternal {
    private static final String PREFS = "metrica_internal";

    private YandexMetricaInternal() {}

    /** Activates the public library with the config's key. */
    public static void initialize(Context context, YandexMetricaInternalConfig config) {
        YandexMetrica.activate(context, config.apiKey);
    }

    /** The install's id: made once and kept in this app's preferences. */
    public static synchronized String getUuId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getString("uuid", null);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static synchronized void requestStartupIdentifiers(Context context, IIdentifierCallback callback) {
        String uuid = getUuId(context);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("uuid", uuid).apply();
        }
        Map<String, String> ids = Collections.singletonMap("yandex_mobile_metrica_uuid", uuid);
        callback.onReceive(ids);
    }

    public static IReporterInternal getReporter(Context context, String apiKey) {
        final IReporter reporter = YandexMetrica.getReporter(context, apiKey);
        return new IReporterInternal() {
            public void reportEvent(String name) { reporter.reportEvent(name); }
            public void reportEvent(String name, String json) { reporter.reportEvent(name, json); }
            public void reportEvent(String name, Map<String, Object> attrs) { reporter.reportEvent(name, attrs); }
            public void reportError(String message, Throwable error) { reporter.reportError(message, error); }
            public void reportUnhandledException(Throwable error) { reporter.reportUnhandledException(error); }
            public void onResumeSession() { reporter.onResumeSession(); }
            public void onPauseSession() { reporter.onPauseSession(); }
            public void setSessionTimeout(int seconds) { reporter.setSessionTimeout(seconds); }
            // AppMetrica keeps app environment values and sends them with each event; this stub
            // drops them, and clearing has nothing to clear.
            public void clearAppEnvironment() {}
            public void putAppEnvironmentValue(String key, String value) {}
            public void reportUserInfoEvent(UserInfo userInfo) {}
            // Nothing is sent here, whereas AppMetrica's sendEventsBuffer sends the buffered
            // events at once rather than at the next dispatch.
            public void sendEventsBuffer() {}
            public void setDispatchPeriodSeconds(int seconds) {}
            public void setMaxReportsCount(int count) {}
            public void setUserInfo(UserInfo userInfo) {}
        };
    }
}
