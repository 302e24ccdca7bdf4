/*
 * Supertype of parse results; AdsCoreModuleImpl passes one to the request's onLoaded.
 */
package com.nornera.android.ads.core;

import com.nornera.android.ads.private_.Advertisement;

/**
 * What an ad request gives its caller: the ad, and whatever else its parser adds.
 */
public abstract class AdResult
{
    public abstract Advertisement getAdvertisement();
}
