/*
 * Registers or unregisters circular geofences with Play services' geofencing API and reports the
 * result to one callback. run connects a GoogleApiClient, issues one add or remove call and blocks
 * on both steps, so it must be called off the main thread. For an add, buildRequest turns each
 * Geofence into a Play services geofence. transitionIntent picks whether transitions go to
 * NorneRaService or to LocationReceiver, depending on whether the service is registered. The
 * callback receives a GeofenceUpdate that holds the same type and collection it was given.
 */
package com.nornera.android.location.private_;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.nornera.android.location.Callback;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.location.NorneRaService;
import com.nornera.android.location.ServiceError;
import com.nornera.android.location.geofencing.GeofenceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Hands geofences to Play services' geofencing: type 1 adds them, type 2 removes them. Play
 * services sends each transition to the location module's service, or to its receiver when the
 * app declares no service; the callback gets the outcome on the thread that runs the task.
 */
public class GeofenceTask
{
    /**
     * The action of the broadcast that carries a transition; GeofencingManager handles it.
     */
    public static final String GEOFENCE_ACTION = "com.nornera.android.OA2HSMW8HPZXK5Q6RNIW";

    /**
     * Equal to 1 for an add. Any other value makes run remove the geofences by id.
     */
    private final int type;
    /**
     * Read both by run and by buildRequest, so it must not change while a task runs.
     */
    private final Collection<Geofence> geofences;
    private final Callback<GeofenceUpdate> callback;

    public GeofenceTask(int type, Collection<Geofence> geofences, Callback<GeofenceUpdate> callback)
    {
        this.type = type;
        this.geofences = geofences;
        this.callback = callback;
    }

    public void run(Context context)
    {
        // With nothing to add or remove, it reports success at once with the same empty or null
        // collection and never touches Play services.
        if (geofences == null || geofences.isEmpty())
        {
            callback.onSuccess(new GeofenceUpdate(type, geofences));
            return;
        }
        // A new client is built for every run. Nothing is shared between tasks, and each client is
        // disconnected after use.
        GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
        // blockingConnect waits for the connection and must not run on the main thread. If it
        // fails, the callback gets a generic error and nothing is registered.
        if (!client.blockingConnect().isSuccess())
        {
            callback.onFailure(ServiceError.generic());
            return;
        }
        // Removal needs only the ids, so buildRequest and the PendingIntent are used only for an
        // add.
        PendingResult<Status> result = type == 1
                ? LocationServices.GeofencingApi.addGeofences(client, buildRequest(), transitionIntent(context))
                : LocationServices.GeofencingApi.removeGeofences(client, GeofenceUtils.getGeofenceIds(geofences));
        // The outcome is handled on this thread, off the main thread as the SDK's database requires.
        boolean success = result.await().isSuccess();
        // Disconnecting comes after await, because the pending call needs a live connection to
        // finish.
        client.disconnect();
        if (success)
        {
            callback.onSuccess(new GeofenceUpdate(type, geofences));
        }
        else
        {
            callback.onFailure(ServiceError.generic());
        }
    }

    private GeofencingRequest buildRequest()
    {
        List<com.google.android.gms.location.Geofence> fences = new ArrayList<>();
        // The request has one initial trigger for all fences. It is the OR of every fence's value,
        // so flags 1 and 4 on two fences give 5 for both.
        int initialTrigger = 0;
        for (Geofence geofence : geofences)
        {
            // The expiration is relative. A date one hour ahead gives about 3,600,000 ms, and a
            // null date gives NEVER_EXPIRE.
            com.google.android.gms.location.Geofence.Builder builder = new com.google.android.gms.location.Geofence.Builder()
                    .setRequestId(geofence.getGeofenceId())
                    .setCircularRegion(geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius().floatValue())
                    .setTransitionTypes(geofence.getTransitionTypes())
                    .setExpirationDuration(geofence.getExpirationDate() != null
                            ? geofence.getExpirationDate() - System.currentTimeMillis()
                            : com.google.android.gms.location.Geofence.NEVER_EXPIRE);
            // Loitering delay and responsiveness are set only when present, so a null leaves the
            // builder's default in place.
            if (geofence.getLoiteringDelay() != null)
            {
                builder.setLoiteringDelay(geofence.getLoiteringDelay());
            }
            if (geofence.getRespDelay() != null)
            {
                builder.setNotificationResponsiveness(geofence.getRespDelay());
            }
            if (geofence.getInitialTrigger() != null)
            {
                initialTrigger |= geofence.getInitialTrigger();
            }
            fences.add(builder.build());
        }
        return new GeofencingRequest.Builder().setInitialTrigger(initialTrigger).addGeofences(fences).build();
    }

    private static PendingIntent transitionIntent(Context context)
    {
        // FLAG_MUTABLE lets Play services fill in the transition extras. FLAG_UPDATE_CURRENT, with
        // request code 0 and the same action, means each add reuses and updates the same
        // PendingIntent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        // The same action goes to whichever component is chosen, so the receiving side recognises
        // a transition by GEOFENCE_ACTION.
        if (LocationChecks.isServiceRegistered(context))
        {
            return PendingIntent.getService(context, 0,
                    new Intent(GEOFENCE_ACTION).setClass(context, NorneRaService.class), flags);
        }
        return PendingIntent.getBroadcast(context, 0,
                new Intent(GEOFENCE_ACTION).setClass(context, LocationReceiver.class), flags);
    }
}
