package com.nornera.android.ads.notification;

import com.nornera.android.ads.private_.NotificationAdvertisement;

/**
 * Shows notification ads in the device's notification bar; a tap opens the ad (its click handler).
 */
public interface AdsNotificationManager
{
    void show(NotificationAdvertisement ad);
}
