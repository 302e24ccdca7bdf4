/*
 * A single shared AdLoader keeps the current interstitial for the ad activity, while the static
 * load passes requests straight to AdRequestManager.
 */
package in.ubee.api.ads.core;

import com.nornera.android.ads.core.AdRequestCallback;
import com.nornera.android.ads.core.AdRequestManager;

import in.ubee.api.ads.interstitial.InterstitialAd;

/**
 * Sends ad requests, and keeps the loaded interstitial that the ad activity is showing.
 */
public final class AdLoader
{
    private static final AdLoader INSTANCE = new AdLoader();

    /**
     * Guarded by the instance lock through the synchronized getter and setter. It is null until
     * set.
     */
    private InterstitialAd interstitialAd;

    private AdLoader()
    {
    }

    public static AdLoader getInstance()
    {
        return INSTANCE;
    }

    /**
     * Static, so sending a request needs no instance and does not touch the stored interstitial.
     */
    public static void load(AdRequestCallback callback)
    {
        AdRequestManager.request(callback);
    }

    public synchronized InterstitialAd getInterstitialAd()
    {
        return interstitialAd;
    }

    public synchronized void setInterstitialAd(InterstitialAd interstitialAd)
    {
        this.interstitialAd = interstitialAd;
    }
}
