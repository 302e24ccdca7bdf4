/*
 * Reports whether the host app holds the permissions the collection routines need, checking each
 * against the SDK's application context. Location counts as held when either the fine or the
 * coarse permission is granted.
 */
package com.raltatia.datacollection.utils;

import android.Manifest;
import android.content.pm.PackageManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;

public class PermissionUtils {

    /**
     * Uses Context.checkSelfPermission, which reports only the grant state.
     */
    private static boolean granted(String permission) {
        return RaltaTiaNdcSdk.applicationContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasLocationPermission() {
        return granted(Manifest.permission.ACCESS_FINE_LOCATION) || granted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean hasPhoneStatePermission() {
        return granted(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * What Wi-Fi scan results need: the Wi-Fi state and a location permission.
     */
    public static boolean hasPermissions() {
        // Both Wi-Fi state and location must be held. Wi-Fi state alone gives false.
        return granted(Manifest.permission.ACCESS_WIFI_STATE) && hasLocationPermission();
    }
}
