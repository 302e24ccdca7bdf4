package com.nornera.android.ads.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.nornera.android.ads.core.AdClickUrl;
import com.nornera.android.ads.core.AdsCoreModule;
import com.nornera.android.ads.private_.NotificationAdvertisement;
import com.nornera.android.core.log.ErrorNotifier;

import in.ubee.api.ads.AdActivity;

/**
 * Posts a notification ad with its title and description (sound and vibration as the ad says);
 * tapping it opens the ad in the ad activity, through its click handler.
 */
public class AdsNotificationManagerImpl implements AdsNotificationManager
{
    static final String CHANNEL = "nornera_ads";

    private final Context context;

    public AdsNotificationManagerImpl(Context context, AdsCoreModule coreModule, ErrorNotifier errorNotifier)
    {
        this.context = context.getApplicationContext();
    }

    @Override
    public void show(NotificationAdvertisement ad)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26)
        {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Ads", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = AdActivity.manageAdClickIntent(context, ad, AdClickUrl.forLabel(ad, "notification"));
        int id = String.valueOf(ad.getCreativeId()).hashCode();
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(ad.getTitle())
                .setContentText(ad.getDescription())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        int defaults = (ad.isSoundEnabled() ? Notification.DEFAULT_SOUND : 0) | (ad.isVibrationEnabled() ? Notification.DEFAULT_VIBRATE : 0);
        builder.setDefaults(defaults);
        manager.notify(id, builder.build());
    }
}
