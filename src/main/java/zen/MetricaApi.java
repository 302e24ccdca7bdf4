/*
 * Contract for a metrics backend: init takes a context, and the other methods report events (bare,
 * with a message, or with a named value), errors and log lines, read or refresh the uuid and
 * device id, manage listeners, and follow session resume and pause.
 */
package zen;

import android.content.Context;

/**
 * The kit's metrics: events, errors, the install id and its listeners, and session pauses.
 */
public interface MetricaApi {
    void init(Context context);

    void reportEvent(String eventId);

    void reportEvent(String eventId, String message);

    void reportEventWithValue(String eventId, String name, Object value);

    void reportError(String message, Throwable throwable);

    void reportException(String message);

    void logMessage(String message);

    String getUuid(Context context);

    String getDeviceId(Context context);

    void refreshUuid(Context context);

    void awaitUuid();

    int getErrorCode();

    void addListener(Ad listener);

    void removeListener(Ad listener);

    void onResume(Context context);

    void onPause(Context context);
}
