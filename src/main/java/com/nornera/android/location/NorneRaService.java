/*
 * Hands each intent Android starts it with to LocationController, then stops itself; it offers no
 * binding.
 */
package com.nornera.android.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nornera.android.location.manager.LocationController;

/**
 * The location module's optional service: when the app declares it, Play services sends geofence
 * transitions here rather than to the receiver, and the service hands them on.
 */
public class NorneRaService extends Service
{
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent is skipped, but the service still stops below.
        if (intent != null)
        {
            LocationController.handleBroadcast(this, intent);
        }
        // Stopping with this start id lets a newer start that is still pending keep the service
        // alive. START_NOT_STICKY means Android does not recreate the service after killing it.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
