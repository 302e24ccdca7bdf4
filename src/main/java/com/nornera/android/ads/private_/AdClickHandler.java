/*
 * Decides what an ad click opens, opens it, and records the click. performClick first tracks the
 * click through the ads module, then runs handleClick, which tries targets in a fixed order: a
 * resolvable deeplink, the in-app activity for notification ads, the in-app activity for http URLs
 * that only browser apps could open, and finally any app or extended-scheme handler for the ad
 * URL. performSilentClick runs the same decision with no side effects, so its answer matches what
 * a real click would do. The target actually opened is kept in lastOpenUrl, which saveState and
 * restoreState carry across a Bundle.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import in.ubee.api.ads.AdActivity;
import com.nornera.android.ads.core.AdClickUrl;
import com.nornera.android.ads.notification.NotificationActivityRequest;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.IntentUtils;
import com.nornera.android.core.util.Validator;

public class AdClickHandler
{

    private static final String TAG = Logger.makeTag(AdClickHandler.class);

    /**
     * Shared static instance handed out by getFactory; its create method builds a handler exactly
     * as the protected constructor does.
     */
    private static AdClickHandlerFactory factory = new AdClickHandlerFactory();

    public static class AdClickHandlerFactory
    {
        public AdClickHandler create(
                Advertisement ad,
                AdClickUrl adClickUrl)
        {
            return new AdClickHandler(ad, adClickUrl);
        }
    }

    @NonNull
    private AdClickUrl adClickUrl;

    @NonNull
    private Advertisement ad;

    private String lastOpenUrl;

    @VisibleForTesting
    protected AdClickHandler(
            @NonNull Advertisement ad,
            @NonNull AdClickUrl adClickUrl)
    {
        this.ad = ad;
        this.adClickUrl = adClickUrl;
    }

    /**
     * Returns true only if some target accepted the click; it also records the opened URL in
     * lastOpenUrl. Every ad kind's click comes here, so here it is tracked: the ad's click url is
     * sent and the click, or the send's failure, is recorded with the ad storage.
     */
    public boolean performClick(Context context)
    {
        trackClick();
        return handleClick(context, true);
    }

    /**
     * The timestamp is taken before the request is sent, so a successful send records the moment
     * of the click, not of the response. Without a click URL the click is recorded at once and no
     * request is made.
     */
    private void trackClick()
    {
        final AdEventListener2 adStorage = AdsDependencyLocator.getAdsModule();
        final long timestamp = AdsDependencyLocator.getTimeProvider2().currentTimeMillis();
        if (ad.getClickUrl() == null)
        {
            adStorage.trackClick(ad, timestamp);
            return;
        }
        AdsDependencyLocator.getAdsOptions().sendRequest(ad.getClickUrl(), new RequestListener<Void>()
        {
            @Override
            public void onRequestFinished(Void output)
            {
                adStorage.trackClick(ad, timestamp);
            }

            @Override
            public void onRequestFailed(NorneRaException e)
            {
                adStorage.trackClickError(ad, e);
            }
        });
    }

    // Only checks whether the click could be handled, without performing any action.
    public static boolean performSilentClick(
            Context context,
            Advertisement ad,
            AdClickUrl adClickUrl)
    {
        // Built directly rather than through the factory, and trackClick is not called, so
        // checking a click never records one.
        AdClickHandler handler = new AdClickHandler(ad, adClickUrl);
        return handler.handleClick(context, false);
    }

    /**
     * With performAction false, every branch returns the same boolean it would with true but skips
     * opening, logging and the lastOpenUrl update.
     */
    private boolean handleClick(
            Context context,
            boolean performAction)
    {
        if (performAction)
        {
            DevLogger.i("Performing ad click action");
        }

        // A deeplink wins over every other target, but only when some activity or the
        // extended-scheme handler accepts it; otherwise control falls through to the ad's own URL.
        if (adClickUrl.getDeeplink() != null && canHandleUrl(context, adClickUrl.getDeeplink()))
        {
            if (performAction)
            {
                openUrl(context, adClickUrl.getDeeplink());
                return true;
            }
            return true;
        }

        if (adClickUrl.getDeeplink() != null && performAction)
        {
            DevLogger.i("No activity found to handle the deeplink '" + adClickUrl.getDeeplink() + "'. Regular content will be shown.");
        }

        // The type string decides the cast below, so an ad of type notification must be a
        // NotificationAdvertisement or the cast throws ClassCastException. Notification clicks
        // count as handled whatever the URL is.
        if (ad.getAdType().equals("notification"))
        {
            NotificationAdvertisement notification = (NotificationAdvertisement) ad;
            if (performAction)
            {
                // Markup, when present, is rendered through the notification request; null or
                // empty markup falls back to loading the HTML URL.
                boolean hasMarkup = !Validator.isNullOrEmpty(notification.getMarkup());
                if (hasMarkup)
                {
                    AdActivity.startActivity(context, NotificationActivityRequest.forAd(notification).build());
                }
                else
                {
                    AdActivity.startActivity(context, AdActivityRequest.forUrl(notification.getHtmlUrl()).build());
                }

                // This branch and the in-app browser branch set only the handler's own
                // lastOpenUrl; only openUrl also copies it into adClickUrl.
                lastOpenUrl = "notification://" + ad.getCreativeId();
            }
            return true;
        }
        else if (Validator.isValidHttpUrl(adClickUrl.getUrl())
                && !ad.isUseExternalBrowser()
                && Device.canHandleIntentForUriOnlyOnBrowserApp(context, adClickUrl.getUrl()))
        {
            // Reached for a valid http URL when the ad does not ask for an external browser and
            // the device would open that URL only in a browser app; the page then opens inside
            // AdActivity instead.
            if (performAction)
            {
                AdActivity.startActivity(context, AdActivityRequest.forUrl(adClickUrl.getUrl(), ad).build());
                lastOpenUrl = adClickUrl.getUrl();
                return true;
            }
            return true;
        }
        else if (canHandleUrl(context, adClickUrl.getUrl()))
        {
            if (performAction)
            {
                openUrl(context, adClickUrl.getUrl());
                return true;
            }
            return true;
        }
        else
        {
            if (performAction)
            {
                DevLogger.i("Click not performed. No activity found to handle the ad url: '" + adClickUrl.getUrl() + "'");
            }
        }

        return false;
    }

    private boolean canHandleUrl(
            Context context,
            String url)
    {
        boolean canHandleIntent = Device.canHandleIntentForUri(context, url);
        // The extended-scheme check runs only when no regular activity resolves the URL; either
        // one is enough.
        boolean canHandleExtendedSchemes = (!canHandleIntent && ExtendedSchemeHandler.canHandle(context, url));
        return canHandleIntent || canHandleExtendedSchemes;
    }

    private void openUrl(
            Context context,
            String url)
    {
        // Extended schemes take priority here even when a regular activity could also open the
        // URL.
        if (ExtendedSchemeHandler.canHandle(context, url))
        {
            ExtendedSchemeHandler.handle(context, url);
        }
        else
        {
            context.startActivity(IntentUtils.getIntentForUri(context, url));
        }

        lastOpenUrl = url;
        adClickUrl.setLastOpenUrl(lastOpenUrl);
    }

    public void saveState(@NonNull Bundle bundle)
    {
        bundle.putSerializable("adClickUrl", adClickUrl);
        bundle.putSerializable("ad", ad);
        bundle.putString("lastOpenUrl", lastOpenUrl);
    }

    /**
     * Each value is replaced only when its key exists and, for ad and adClickUrl, is non-null, so
     * a partial bundle keeps the constructor values. lastOpenUrl is restored after adClickUrl so
     * it lands on the restored object, and a stored null is restored as null.
     */
    public void restoreState(@Nullable Bundle bundle)
    {
        if (bundle != null)
        {
            if (bundle.containsKey("ad"))
            {
                Advertisement restoredAd = (Advertisement) bundle.getSerializable("ad");
                if (restoredAd != null)
                {
                    ad = restoredAd;
                }
            }

            if (bundle.containsKey("adClickUrl"))
            {
                AdClickUrl restoredClickUrl = (AdClickUrl) bundle.getSerializable("adClickUrl");
                if (restoredClickUrl != null)
                {
                    adClickUrl = restoredClickUrl;
                }
            }

            if (bundle.containsKey("lastOpenUrl"))
            {
                lastOpenUrl = bundle.getString("lastOpenUrl");
                adClickUrl.setLastOpenUrl(lastOpenUrl);
            }
        }
    }

    @Nullable
    public String getLastOpenUrl()
    {
        return lastOpenUrl;
    }

    public static AdClickHandlerFactory getFactory()
    {
        return factory;
    }

}
