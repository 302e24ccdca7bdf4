/*
 * Stand-in for the Google Analytics Tracker: the analytics service can't be had, and the one served library
 * that holds this class (play-services-analytics 8.4.0) conflicts with the other Play services libraries.
 * It keeps the screen name and writes each hit it is sent to the log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    public Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(hit);
        if (screenName != null) {
            all.put("&cd", screenName);
        }
        Log.i("Analytics", trackingId + " " + all);
    }
}
