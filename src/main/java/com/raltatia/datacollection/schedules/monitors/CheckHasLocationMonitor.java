/*
 * Decides whether the last location fix is recent and, while enabled, fires the has-location or
 * lacks-location monitor to match. startMonitoring checks the fix at once. If the fix is recent,
 * it posts a main-thread check for the moment the fix turns ten minutes old. That check fires
 * lacks-location only if no newer fix has arrived by then, and stopMonitoring cancels it. enabled
 * is public static state that gates every firing.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.raltatia.datacollection.measurements.base.LocationMeasurementResult;

/**
 * Watches the age of the last location fix while enabled (by the has- and lacks-location
 * monitors): a fix younger than ten minutes fires "has recent location" when the watch starts,
 * after each location measurement, and the fix growing older than that fires "lacks recent
 * location".
 */
public class CheckHasLocationMonitor {

    /**
     * Ten minutes: 10 × 60 × 1000 = 600000 ms.
     */
    static final long RECENT_MS = 10 * 60 * 1000L;

    public static boolean enabled = false;
    private static CheckHasLocationMonitor instance;
    /**
     * Bound to the main looper, so fixTooOld always runs on the main thread, whatever thread
     * started monitoring.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable fixTooOld = new Runnable() {
        @Override
        public void run() {
            // Both conditions are rechecked when the check fires. Monitoring may have been
            // disabled meanwhile, or a newer fix may have made the location recent again; in
            // either case nothing fires.
            if (enabled && !hasRecentLocation()) {
                LacksLocationMonitor.fireEventIfReady();
            }
        }
    };

    public static CheckHasLocationMonitor getInstance() {
        if (instance == null) {
            instance = new CheckHasLocationMonitor();
        }
        return instance;
    }

    public static boolean hasRecentLocation() {
        Location last = LocationMeasurementResult.getLastResult();
        // With no fix this is false. A fix taken 9 minutes ago gives 540000 < 600000, so true; one
        // exactly 10 minutes old gives false.
        return last != null && System.currentTimeMillis() - last.getTime() < RECENT_MS;
    }

    public static void startMonitoring() {
        if (!enabled) {
            return;
        }
        CheckHasLocationMonitor monitor = getInstance();
        if (hasRecentLocation()) {
            HasLocationMonitor.fireEventIfReady();
            // The delay is the time left until the fix reaches ten minutes, e.g. a 4-minute-old
            // fix posts the check 600000 − 240000 = 360000 ms later.
            long age = System.currentTimeMillis() - LocationMeasurementResult.getLastResult().getTime();
            // A check posted by an earlier call is not removed here; stopMonitoring clears every
            // posted copy at once.
            monitor.handler.postDelayed(monitor.fixTooOld, RECENT_MS - age);
        } else {
            LacksLocationMonitor.fireEventIfReady();
        }
    }

    public static void stopMonitoring() {
        CheckHasLocationMonitor monitor = getInstance();
        // Only cancels the pending age check; enabled keeps its value.
        monitor.handler.removeCallbacks(monitor.fixTooOld);
    }
}
