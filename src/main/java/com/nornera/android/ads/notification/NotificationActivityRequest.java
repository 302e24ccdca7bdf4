/*
 * forAd wraps the ad, and build packs it into a new Bundle under NotificationAdFactory.ARG_AD, the
 * key that the factory's builder belongs with. putSerializable requires the ad to be Serializable,
 * and each build call makes fresh arguments for AdActivity with the no-action-bar theme.
 */
package com.nornera.android.ads.notification;

import android.os.Bundle;

import com.nornera.android.ads.R;
import com.nornera.android.ads.private_.AdActivityParams;
import com.nornera.android.ads.private_.NotificationAdvertisement;

import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.notification.NotificationAdFactory;

/**
 * Opens a notification ad's own content (its markup) in the ad activity.
 */
public class NotificationActivityRequest
{
    private final NotificationAdvertisement ad;

    private NotificationActivityRequest(NotificationAdvertisement ad)
    {
        this.ad = ad;
    }

    public static NotificationActivityRequest forAd(NotificationAdvertisement ad)
    {
        return new NotificationActivityRequest(ad);
    }

    public AdActivityParams build()
    {
        Bundle arguments = new Bundle();
        arguments.putSerializable(NotificationAdFactory.ARG_AD, ad);
        return new AdActivityParams(NotificationAdFactory.BUILDER, R.style.Theme_NorneRa_NoActionBar, arguments, AdActivity.class);
    }
}
