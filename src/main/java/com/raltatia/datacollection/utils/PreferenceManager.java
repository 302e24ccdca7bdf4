/*
 * Stores the SDK's switches, schedule values and last-seen readings in one private preferences
 * file. Every getter has a fixed default for a missing key, so callers read defined values before
 * anything is saved. Every write uses apply, which updates the in-memory copy at once and saves to
 * disk in the background.
 */
package com.raltatia.datacollection.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.schedules.monitors.SignificantLocationAndTimeChangeReceiver.LatLng;

/**
 * The SDK's settings and last-seen values, kept in the app's shared preferences.
 */
public class PreferenceManager {

    /**
     * The file is looked up on every call, and every key shares the single file named here.
     */
    private static SharedPreferences prefs() {
        return RaltaTiaNdcSdk.applicationContext.getSharedPreferences("raltatia_datacollection", Context.MODE_PRIVATE);
    }

    public static void setSdkEnabled(boolean enabled) {
        prefs().edit().putBoolean("sdk_enabled", enabled).apply();
    }

    public static boolean isResetPending() {
        return prefs().getBoolean("reset_pending", false);
    }

    public static void clearResetPending() {
        prefs().edit().remove("reset_pending").apply();
    }

    public static boolean isDataCollectionEnabled() {
        return prefs().getBoolean("data_collection_enabled", false);
    }

    public static void setDataCollectionEnabled(boolean enabled) {
        prefs().edit().putBoolean("data_collection_enabled", enabled).apply();
    }

    public static void setDeviceShutdown(boolean shutdown) {
        prefs().edit().putBoolean("device_shutdown", shutdown).apply();
    }

    public static void saveCollectionSpeed(int speed) {
        prefs().edit().putInt("collection_speed", speed).apply();
    }

    /**
     * 0 (no collection) until a speed is saved.
     */
    public static int getCollectionSpeed() {
        return prefs().getInt("collection_speed", 0);
    }

    public static String getDeviceIdTime() {
        return prefs().getString("device_id_time", null);
    }

    public static void saveDeviceIdTime(String deviceIdTime) {
        prefs().edit().putString("device_id_time", deviceIdTime).apply();
    }

    public static String getFcmId() {
        return prefs().getString("fcm_id", null);
    }

    public static String getLastBssid() {
        return prefs().getString("last_bssid", "");
    }

    public static void setLastBssid(String bssid) {
        prefs().edit().putString("last_bssid", bssid).apply();
    }

    public static long getLastWifiScanTime() {
        return prefs().getLong("last_wifi_scan_time", 0);
    }

    public static void setLastWifiScanTime(long time) {
        prefs().edit().putLong("last_wifi_scan_time", time).apply();
    }

    /**
     * Null until a location is saved.
     */
    public static LatLng getLastLocation() {
        SharedPreferences p = prefs();
        // Only the latitude key is tested, because saveLastLocation always writes both keys in one
        // edit.
        if (!p.contains("last_latitude")) {
            return null;
        }
        // SharedPreferences has no double type, so each coordinate is stored as its raw long bits,
        // which gives back exactly the same double.
        return new LatLng(Double.longBitsToDouble(p.getLong("last_latitude", 0)),
                Double.longBitsToDouble(p.getLong("last_longitude", 0)));
    }

    public static void saveLastLocation(LatLng latLng) {
        prefs().edit().putLong("last_latitude", Double.doubleToLongBits(latLng.latitude))
                .putLong("last_longitude", Double.doubleToLongBits(latLng.longitude)).apply();
    }

    /**
     * The coordinates and the time go through two separate edits, so a reader can briefly see the
     * new location with the old time.
     */
    public static void saveLastLocation(Location location, long time) {
        saveLastLocation(new LatLng(location));
        prefs().edit().putLong("last_location_time", time).apply();
    }

    public static long getLastTime() {
        return prefs().getLong("last_time", 0);
    }

    public static void saveLastTime(long time) {
        prefs().edit().putLong("last_time", time).apply();
    }

    /**
     * 46800000 (13 h, outside the -12 h..12 h range of offsets) until an offset is stored.
     */
    public static int getDailySendOffset() {
        return prefs().getInt("daily_send_offset", 46800000);
    }

    public static void setDailySendOffset(int offset) {
        prefs().edit().putInt("daily_send_offset", offset).apply();
    }

    /**
     * 0 sends on Wi-Fi only, 1 on any network, 2 (the default) lets the waiting time decide.
     */
    public static int getUserSendingSetting() {
        return prefs().getInt("user_sending_setting", 2);
    }

    /**
     * Generic access for keys not covered above. The getter returns null when the key is absent.
     */
    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
