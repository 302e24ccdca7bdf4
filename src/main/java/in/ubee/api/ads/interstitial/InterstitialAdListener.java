/*
 * Listener base with no-op callbacks, so a subclass overrides only the events it needs; each
 * callback receives the InterstitialAd that raised it, and onAdError also gets the AdError.
 */
package in.ubee.api.ads.interstitial;

import in.ubee.api.ads.AdError;

/**
 * Events of an {@link InterstitialAd}; each is empty by default.
 */
public abstract class InterstitialAdListener
{
    public void onAdReady(InterstitialAd ad)
    {
    }

    public void onAdError(InterstitialAd ad, AdError error)
    {
    }

    public void onAdOpened(InterstitialAd ad)
    {
    }

    public void onAdClosed(InterstitialAd ad)
    {
    }

    public void onAdLeftApplication(InterstitialAd ad)
    {
    }
}
