/*
 * build wraps the stored url in a one-element ArrayList and puts it under the web content
 * factory's url key, targeting AdActivity with the no-action-bar theme. Each call creates a new
 * Bundle, so the params can be built more than once.
 */
package com.nornera.android.ads.private_;

import android.os.Bundle;

import com.nornera.android.ads.R;

import in.ubee.private_.WebContentFragmentFactory;

import java.util.ArrayList;

/**
 * Opens a url in the ad activity's in-app browser (the web content page).
 */
public class AdActivityRequest
{
    private final String url;

    private AdActivityRequest(String url)
    {
        this.url = url;
    }

    public static AdActivityRequest forUrl(String url)
    {
        return new AdActivityRequest(url);
    }

    public static AdActivityRequest forUrl(String url, Advertisement ad)
    {
        return new AdActivityRequest(url);
    }

    public AdActivityParams build()
    {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(url);
        Bundle arguments = new Bundle();
        arguments.putStringArrayList(WebContentFragmentFactory.ARG_URLS, urls);
        return new AdActivityParams(WebContentFragmentFactory.BUILDER, R.style.Theme_NorneRa_NoActionBar, arguments,
                in.ubee.api.ads.AdActivity.class);
    }
}
