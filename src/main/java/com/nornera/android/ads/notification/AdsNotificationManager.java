package com.nornera.android.ads.notification;

/**
 * The ads module's notification ads. Nothing in the SDK asks it to post one (the notification-ad
 * requests of the in.ubee facade are not in the tree), so it has no member yet.
 */
public interface AdsNotificationManager
{
}
