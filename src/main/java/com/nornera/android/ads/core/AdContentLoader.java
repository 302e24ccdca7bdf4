/*
 * Each method forwards one event to the listener given at construction. For a click, a handler is
 * made by the AdClickHandler factory for that ad and click, and performClick reports whether the
 * destination opened.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.private_.AdClickHandler;
import com.nornera.android.ads.private_.Advertisement;

import in.ubee.api.ads.AdError;

/**
 * Carries what an ad content view reports about the ad it loads to that load's listener: loaded,
 * failed, closed, and clicks, which it hands to the {@link AdClickHandler} (which tracks them).
 */
public class AdContentLoader
{
    /** The events of one load. */
    public abstract static class Listener
    {
        public abstract void onLoaded(Advertisement ad);

        public abstract void onError(AdError error);

        /** The click opened the ad's destination. */
        public abstract void onOpened();

        public abstract void onClicked();

        public abstract void onClosed();

        public abstract boolean isViewabilityTimerStarted(Advertisement ad);
    }

    private final Listener listener;

    public AdContentLoader(Listener listener)
    {
        this.listener = listener;
    }

    public void loaded(Advertisement ad)
    {
        listener.onLoaded(ad);
    }

    public void failed(AdError error)
    {
        listener.onError(error);
    }

    public void closed()
    {
        listener.onClosed();
    }

    public void clicked(Context context, Advertisement ad, AdClickUrl click)
    {
        // onOpened runs only when performClick returns true, and always before onClicked, which
        // follows every click.
        if (AdClickHandler.getFactory().create(ad, click).performClick(context))
        {
            listener.onOpened();
        }
        listener.onClicked();
    }
}
