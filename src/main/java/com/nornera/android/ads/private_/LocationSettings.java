/*
 * Tells the ads module whether the location module's SDK is both valid and active; both checks
 * must pass.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.location.private_.LocationModules;

/**
 * Whether the location module runs next to the ads module: its SDK has started and is valid.
 */
public class LocationSettings
{
    public static boolean isLocationEnabled()
    {
        return LocationModules.SDK.isValid() && LocationModules.SDK.isActive();
    }
}
