/*
 * Builds an AdsProfile from the device profile that DeviceProfileProvider reads for the context at
 * the moment of the call.
 */
package com.nornera.android.ads.profile;

import android.content.Context;

/**
 * Makes the ads config request's profile.
 */
public final class AdsProfileFactory
{
    private AdsProfileFactory()
    {
    }

    public static AdsProfile create(Context context)
    {
        return new AdsProfile(context, DeviceProfileProvider.getProfile(context));
    }
}
