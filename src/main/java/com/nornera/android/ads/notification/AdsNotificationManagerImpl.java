/*
 * Concrete AdsNotificationManager, built with the context, the ads core module and an error
 * notifier.
 */
package com.nornera.android.ads.notification;

import android.content.Context;

import com.nornera.android.ads.core.AdsCoreModule;
import com.nornera.android.core.log.ErrorNotifier;

/**
 * The ads module's {@link AdsNotificationManager}, as the module's dependencies create it.
 */
public class AdsNotificationManagerImpl implements AdsNotificationManager
{
    public AdsNotificationManagerImpl(Context context, AdsCoreModule coreModule, ErrorNotifier errorNotifier)
    {
    }
}
