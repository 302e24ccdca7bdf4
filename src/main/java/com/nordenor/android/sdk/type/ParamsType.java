/*
 * Each constant's URL field is its name lowercased, for example LATITUDE gives "latitude";
 * Locale.US keeps this fixed on every device locale.
 */
package com.nordenor.android.sdk.type;

import java.util.Locale;

/**
 * Parameters that the ad client adds to its requests, each under its own URL field.
 */
public enum ParamsType {
    LATITUDE, LONGITUDE;

    public String getUrlField() {
        return name().toLowerCase(Locale.US);
    }
}
