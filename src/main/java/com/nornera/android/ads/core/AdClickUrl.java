/*
 * Built by forLabel or forUrl from an Advertisement. getUrls gives the order in which to try them:
 * the deeplink first, then the url. Code that opens one records it with setLastOpenUrl. Being
 * Serializable, it can travel in intent extras.
 */
package com.nornera.android.ads.core;

import com.nornera.android.ads.private_.Advertisement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Where a click on an ad leads: the deeplink to try first (may be null) and the url; the url that
 * was finally opened is kept too.
 */
public class AdClickUrl implements Serializable
{
    private final String deeplink;

    private final String url;

    private String lastOpenUrl;

    public AdClickUrl(String deeplink, String url)
    {
        this.deeplink = deeplink;
        this.url = url;
    }

    /**
     * A click on a part of the ad (title, image, button...): that part's destination if the ad
     * names one, else its first destination, else its click url; likewise for the deeplink.
     */
    public static AdClickUrl forLabel(Advertisement ad, String label)
    {
        String url = ad.getClickDestinationUrl(label);
        if (url == null)
        {
            // Fallback order for the url. For example, a label with no destination of its own and
            // no first destination gets the ad's click url; if that is null too, the url stays
            // null.
            url = ad.getFirstClickDestinationUrl() != null ? ad.getFirstClickDestinationUrl() : ad.getClickUrl();
        }
        String deeplink = ad.getDeeplinkUrl(label);
        // The deeplink falls back independently of the url, so a label can have its own url yet
        // use the ad's first deeplink.
        return new AdClickUrl(deeplink != null ? deeplink : ad.getFirstDeeplinkUrl(), url);
    }

    /** A click on a link inside the ad's content. */
    public static AdClickUrl forUrl(Advertisement ad, String url)
    {
        // The ad is not read; with no deeplink, getUrls returns only this url.
        return new AdClickUrl(null, url);
    }

    public String getDeeplink()
    {
        return deeplink;
    }

    public String getUrl()
    {
        return url;
    }

    /** The deeplink (if any), then the url. */
    public List<String> getUrls()
    {
        // Null entries are left out, so the list has zero, one or two entries.
        List<String> urls = new ArrayList<>();
        if (deeplink != null)
        {
            urls.add(deeplink);
        }
        if (url != null)
        {
            urls.add(url);
        }
        return urls;
    }

    public String getLastOpenUrl()
    {
        return lastOpenUrl;
    }

    public void setLastOpenUrl(String lastOpenUrl)
    {
        this.lastOpenUrl = lastOpenUrl;
    }
}
