/*
 * Wraps one AdRegistrationManager made for the given ad. registerImpression forwards to its
 * registerAd and returns that result.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

/**
 * Registers the impression of an ad that the app lays out itself (custom and native ads): its
 * viewability urls are called once each.
 */
public class VisualizationManager
{
    private final AdRegistrationManager registrationManager;

    public VisualizationManager(Advertisement ad)
    {
        registrationManager = new AdRegistrationManager(ad);
    }

    public boolean registerImpression(Context context)
    {
        return registrationManager.registerAd(context);
    }
}
