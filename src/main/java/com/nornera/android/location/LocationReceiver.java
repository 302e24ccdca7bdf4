/*
 * Routes the broadcasts that reach the location module. A boot while the SDK is not yet active
 * starts the SDK again. Every other broadcast goes to LocationController, and so does a boot while
 * the SDK is already active; the controller ignores them until tracking has started.
 */
package com.nornera.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.location.manager.LocationController;
import com.nornera.android.location.private_.LocationModules;

/**
 * The location module's receiver: declared in the manifest for boot, and handed the battery and
 * power broadcasts by the ads module's receiver and the geofence transitions by Play services.
 * After a reboot it starts the SDK again with the options kept from its last start.
 */
public class LocationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && !LocationModules.SDK.isActive())
        {
            // The SDK's own start asks for an update.
            LocationModules.SDK.initialize(context);
        }
        else
        {
            // A boot that arrives while the SDK is already active lands here, so the controller
            // treats it as a refresh request.
            LocationController.handleBroadcast(context, intent);
        }
    }
}
