/*
 * Registers an ad's viewability URLs, sending each only when it is not already registered or in
 * flight, and keeps each URL's state in registrationStatuses. The constructor seeds every URL as
 * UNREGISTERED. registerAd then sends the primary viewability URL first and the remaining URLs
 * after it, all through requestRegistration. Only the primary URL's outcome is recorded as an
 * impression or impression error with the ads module; the other URLs just update their status.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.core.AdsRequestApi;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AdRegistrationManager
{

    private static final String TAG = Logger.makeTag(AdRegistrationManager.class);

    private AdsRequestApi adsRequestApi;
    private ErrorNotifier errorNotifier;
    private AdEventListener2 adStorage;
    private Advertisement ad;
    @VisibleForTesting
    Map<String, RegistrationStatus> registrationStatuses;

    public AdRegistrationManager(@NonNull Advertisement ad)
    {
        this.ad = ad;
        errorNotifier = AdsDependencyLocator.getErrorNotifier2();
        adStorage = AdsDependencyLocator.getAdsModule();
        adsRequestApi = AdsDependencyLocator.getAdsOptions();
        registrationStatuses = new HashMap<>();
        initStatuses();
    }

    private void initStatuses()
    {
        registrationStatuses.put(ad.getViewabilityUrl(), RegistrationStatus.UNREGISTERED);

        final Set<String> viewabilityUrls = ad.getViewabilityUrls();
        if (viewabilityUrls != null && !viewabilityUrls.isEmpty())
        {
            for (final String viewabilityUrl : viewabilityUrls)
            {
                // Null entries are skipped and duplicates collapse into one key, so each URL is
                // requested at most once per registerAd.
                if (viewabilityUrl != null)
                {
                    registrationStatuses.put(viewabilityUrl, RegistrationStatus.UNREGISTERED);
                }
            }
        }
    }

    public boolean registerAd(Context context)
    {
        try
        {
            final String key = ad.getViewabilityUrl();
            // The return value says whether the primary request was sent now, not whether it
            // succeeded; false means it was already registered or still in flight.
            boolean firstRegistration = requestRegistration(context, key, new RequestListener<Void>()
            {
                @Override
                public void onRequestFinished(Void output)
                {
                    registrationStatuses.put(key, RegistrationStatus.REGISTERED);
                    adStorage.trackImpression(ad, AdsDependencyLocator.getTimeProvider2().currentTimeMillis());
                }

                @Override
                public void onRequestFailed(NorneRaException exception)
                {
                    if (exception instanceof NorneRaUnhandledException)
                    {
                        errorNotifier.notifyError(TAG, exception, AdsModules.REGISTRATION);
                    }

                    registrationStatuses.put(key, RegistrationStatus.FAILURE);
                    adStorage.trackImpressionError(ad, exception);
                }
            });

            for (final String key2 : registrationStatuses.keySet())
            {
                // Null keys and the primary URL are skipped because the primary was handled above.
                if (key2 != null && !key2.equals(ad.getViewabilityUrl()))
                {
                    requestRegistration(
                        context,
                        key2,
                        new RequestListener<Void>() {
                            @Override
                            public void onRequestFinished(Void output)
                            {
                                registrationStatuses.put(key2, RegistrationStatus.REGISTERED);
                            }

                            @Override
                            public void onRequestFailed(NorneRaException exception)
                            {
                                registrationStatuses.put(key2, RegistrationStatus.FAILURE);
                            }
                        });
                }
            }

            return firstRegistration;

        }
        catch (Throwable e)
        {
            // A throw marks only the primary URL as failed, so the next registerAd retries it;
            // secondary statuses stay as they were.
            registrationStatuses.put(ad.getViewabilityUrl(), RegistrationStatus.FAILURE);
            errorNotifier.notifyError(TAG, e, AdsModules.REGISTRATION);
        }

        return false;
    }

    private boolean requestRegistration(
            Context context,
            String registrationKey,
            RequestListener<Void> listener)
    {
        // A null status, from a URL not seeded at construction, also leads to a send. UNREGISTERED
        // and FAILURE are sent again, so failures are retried on later calls. Example: with
        // a=REGISTERING and b=FAILURE, a call for a returns false, and a call for b sends b and
        // returns true.
        RegistrationStatus status = registrationStatuses.get(registrationKey);
        if (status != RegistrationStatus.REGISTERED &&
                status != RegistrationStatus.REGISTERING)
        {
            // Marked before sending, so a repeat call made before the callback arrives skips this
            // URL.
            registrationStatuses.put(registrationKey, RegistrationStatus.REGISTERING);
            adsRequestApi.sendRequest(registrationKey, listener);
            return true;
        }

        return false;
    }
}
