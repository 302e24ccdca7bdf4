/*
 * The collection overload takes one shared listener for every url; the listener's Void result
 * carries nothing beyond success or failure.
 */
package com.nornera.android.ads.core;

import com.nornera.android.core.communication.interfaces.RequestListener;

import java.util.Collection;

/**
 * Calls of tracking urls of ads (impressions, page views, rewards): a GET whose answer is ignored.
 */
public interface AdsRequestApi
{
    void sendRequest(String url, RequestListener<Void> listener);

    void sendRequest(Collection<String> urls, RequestListener<Void> listener);
}
