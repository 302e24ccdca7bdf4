/*
 * Sends an ad's page-view registration request and records the outcome with the ads module,
 * optionally reporting it to a caller's listener. Success records a page view with the caller's
 * timestamp. A missing URL set, a failed request, or anything thrown while register runs is
 * recorded or reported as an error instead. The ad can be saved to and restored from a Bundle, and
 * equality follows the ad alone.
 */
package com.nornera.android.ads.private_;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.core.AdsRequestApi;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.Logger;

public class AdRegistrar
{
    private static final String TAG = Logger.makeTag(AdRegistrar.class);

    private Advertisement ad;
    private AdsRequestApi adsRequestApi;

    private ErrorNotifier errorNotifier;
    private AdEventListener2 adStorage;

    /**
     * Dependencies are fetched once from AdsDependencyLocator here, and every later call uses
     * these stored references.
     */
    public AdRegistrar(Advertisement ad)
    {
        this.ad = ad;
        errorNotifier = AdsDependencyLocator.getErrorNotifier2();
        adStorage = AdsDependencyLocator.getAdsModule();
        adsRequestApi = AdsDependencyLocator.getAdsOptions();
    }

    public void register(final long timestamp)
    {
        // Delegates with a null listener, so the outcome is only recorded with the ads module.
        register(timestamp, null);
    }

    public void register(
            final long timestamp,
            @Nullable final RequestListener<Void> listener)
    {
        try
        {
            // With no URLs nothing is sent: the error is recorded and the listener is told at
            // once, on the calling thread.
            if (ad.getPageViewUrls() == null)
            {
                NorneRaException registrationError =
                    new NorneRaException("Ad has no registration URLs");
                adStorage.trackPageViewError(ad, registrationError);

                if (listener != null)
                {
                    listener.onRequestFailed(registrationError);
                }
            }
            else
            {
                adsRequestApi.sendRequest(ad.getPageViewUrls(), new RequestListener<Void>()
                {
                    @Override
                    public void onRequestFinished(Void output)
                    {
                        adStorage.trackPageView(ad, timestamp);

                        if (listener != null)
                        {
                            listener.onRequestFinished(null);
                        }
                    }

                    @Override
                    public void onRequestFailed(NorneRaException e)
                    {
                        // Only unhandled exceptions also go to the error notifier; every failure
                        // is recorded as a page-view error and passed on to the listener.
                        if (e instanceof NorneRaUnhandledException)
                        {
                            errorNotifier.notifyError(TAG, e, AdsModules.REGISTRATION);
                        }
                        adStorage.trackPageViewError(ad, e);
                        if (listener != null)
                        {
                            listener.onRequestFailed(e);
                        }
                    }
                });
            }
        }
        catch (final Throwable t)
        {
            // A throw inside the try is reported to the error notifier but not recorded as a
            // page-view error; the listener receives it wrapped in NorneRaUnhandledException.
            errorNotifier.notifyError(TAG, t, AdsModules.REGISTRATION);

            if (listener != null)
            {
                listener.onRequestFailed(new NorneRaUnhandledException(t));
            }
        }
    }

    /**
     * Records a page load, not a page view, and sends no request.
     */
    public void updateLastRegistration(long timestamp)
    {
        adStorage.trackPageLoad(ad, timestamp);
    }

    public void saveState(@NonNull Bundle bundle)
    {
        bundle.putSerializable("Advertisement", ad);
    }

    public void restoreState(@Nullable Bundle bundle)
    {
        if (bundle != null && bundle.containsKey("Advertisement"))
        {
            // The stored value replaces ad without a null check.
            ad = (Advertisement) bundle.getSerializable("Advertisement");
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdRegistrar that = (AdRegistrar) o;

        // Two registrars for equal ads are equal, which matches hashCode, since both use only ad.
        return ad != null ? ad.equals(that.ad) : that.ad == null;

    }

    @Override
    public int hashCode()
    {
        return ad != null ? ad.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        return "{" +
            "ad: " + ad +
            '}';
    }
}
