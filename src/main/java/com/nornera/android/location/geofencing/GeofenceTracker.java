/*
 * Starts once, only when the location controller's service manager exists, and subscribes to
 * geofence transitions on that manager before anything else. It then posts the app id to the
 * geofences endpoint, parses the reply into Geofence objects and publishes them to the service
 * manager in one config. Each transition the manager publishes becomes a POST to the notify
 * endpoint carrying the transition type, the position when known, the geofence ids and the current
 * time. Failures of either request, and of parsing, go to the location config's error handler, and
 * nothing is retried.
 */
package com.nornera.android.location.geofencing;

import android.content.Context;

import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.builders.SimpleHttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.location.DataListener;
import com.nornera.android.location.ServiceError;
import com.nornera.android.location.ServiceManager;
import com.nornera.android.location.Subscriber;
import com.nornera.android.location.manager.LocationController;
import com.nornera.android.location.private_.AuthenticationIdProvider;
import com.nornera.android.location.private_.Geofence;
import com.nornera.android.location.private_.GeofenceTransitionEvent;
import com.nornera.android.location.private_.LocationCacheConfig;
import com.nornera.android.location.private_.LocationEndpoints;
import com.nornera.android.location.private_.LocationSamples;
import com.nornera.android.location.private_.LocationServices;

import in.ubee.api.ads.geofencing.SimpleGeofence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Watches the geofences that the ad platform gives the app: fetches them once tracking has
 * started, asks the geofencing service to watch them, and reports each geofence transition to the
 * visits service.
 */
public class GeofenceTracker
{
    /**
     * Set once under the class lock and never cleared, so every later start call does nothing.
     */
    private static GeofenceTracker instance;

    private final Context context;
    private final ServiceManager services;

    private GeofenceTracker(Context context, ServiceManager services)
    {
        this.context = context.getApplicationContext();
        this.services = services;
        // The subscription is made before fetchGeofences runs, so it is in place before any of
        // these geofences are published; its owner is this tracker.
        services.subscribe(GeofenceTransitionEvent.class, new Subscriber<GeofenceTransitionEvent>(this)
        {
            @Override
            public void onEvent(GeofenceTransitionEvent event)
            {
                reportVisit(event);
            }
        });
    }

    /**
     * Starts once per process, after the location controller.
     */
    public static synchronized void start(Context context)
    {
        ServiceManager services = LocationController.getServiceManager();
        // Before the controller has started, services is null and no instance is made, so a later
        // call can still start the tracker.
        if (instance == null && services != null)
        {
            instance = new GeofenceTracker(context, services);
            instance.fetchGeofences();
        }
    }

    private void fetchGeofences()
    {
        post(LocationEndpoints.getGeofences(), appRequest(), new RequestListener<byte[]>()
        {
            @Override
            public void onRequestFinished(byte[] data)
            {
                try
                {
                    // Any failure in this chain, whether invalid JSON, a malformed entry or a
                    // throw from watch, is turned into a request failure below.
                    watch(parseGeofences(new JSONObject(new String(data, "UTF-8"))));
                }
                catch (Exception e)
                {
                    onRequestFailed(new NorneRaException(e));
                }
            }

            @Override
            public void onRequestFailed(NorneRaException error)
            {
                // The prefix lets logs tell a fetch failure from a visit failure.
                LocationServices.getConfig().handleError("Geofences: " + error.getMessage());
            }
        });
    }

    /**
     * Each geofence as in.ubee's SimpleGeofence reads the ad platform's: "id", "lat", "lng",
     * "radius" (meters) and "ttl" (milliseconds from now), with no category (type 1 has one); it
     * reports entering and leaving.
     */
    private static List<Geofence> parseGeofences(JSONObject response) throws JSONException
    {
        List<Geofence> geofences = new ArrayList<>();
        // A reply without a "geofences" array yields an empty list, and an empty config is still
        // published.
        JSONArray array = response.optJSONArray("geofences");
        for (int i = 0; array != null && i < array.length(); i++)
        {
            // The mask is ENTER|EXIT, which is 1|2 = 3 in Play services' constants. getJSONObject
            // throws when an entry is not an object, and that fails the whole fetch rather than
            // skipping the entry.
            SimpleGeofence fence = new SimpleGeofence(0, com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER
                    | com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT, array.getJSONObject(i));
            geofences.add(Geofence.builder()
                    .setGeofenceId(fence.id)
                    .setLatitude(fence.latitude)
                    .setLongitude(fence.longitude)
                    .setRadius(fence.radius)
                    .setExpirationDate(fence.expirationDate)
                    .setTransitionTypes(fence.transitionTypes)
                    .setInitialTrigger(com.google.android.gms.location.GeofencingRequest.INITIAL_TRIGGER_ENTER)
                    .build());
        }
        return geofences;
    }

    private void watch(List<Geofence> geofences)
    {
        // Everything goes out in one published config, which the manager delivers on its thread to
        // subscribers of LocationCacheConfig.
        services.publish(new LocationCacheConfig.Builder()
                .setLimit(1)
                .setSamples(geofences)
                .setBatches(new DataListener<LocationSamples>(this)
                {
                    @Override
                    public void onSuccess(LocationSamples result)
                    {
                        // The count comes from the result, not from the list that was sent.
                        DevLogger.i(context, "Watching " + result.getSamples().size() + " geofences");
                    }

                    @Override
                    public void onFailure(ServiceError error)
                    {
                        // The ServiceError itself, not a message, goes to the config's result
                        // handler.
                        LocationServices.getConfig().handleResult(error);
                    }
                })
                .setListeners(new DataListener<GeofenceTransitionEvent>(this)
                {
                    // Every transition, of these geofences too, reaches the subscription above.
                    @Override
                    public void onSuccess(GeofenceTransitionEvent result)
                    {
                    }

                    @Override
                    public void onFailure(ServiceError error)
                    {
                    }
                })
                .build());
    }

    /**
     * Runs on the service manager's thread for each transition; the HTTP request itself is sent
     * asynchronously.
     */
    private void reportVisit(GeofenceTransitionEvent event)
    {
        try
        {
            JSONObject body = appRequest();
            body.put("transition", event.getTransitionType());
            // Latitude and longitude are left out when the event carries no position.
            if (event.getLocation() != null)
            {
                body.put("latitude", event.getLocation().getLatitude());
                body.put("longitude", event.getLocation().getLongitude());
            }
            JSONArray ids = new JSONArray();
            for (Geofence geofence : event.getGeofences())
            {
                ids.put(geofence.getGeofenceId());
            }
            body.put("geofence_ids", ids);
            // This is the time of reporting, in milliseconds since the epoch, not the time Play
            // services saw the transition.
            body.put("event_ts", System.currentTimeMillis());
            post(LocationEndpoints.getNotify(), body, new RequestListener<byte[]>()
            {
                // The reply body is not read; only failures are acted on.
                @Override
                public void onRequestFinished(byte[] data)
                {
                }

                @Override
                public void onRequestFailed(NorneRaException error)
                {
                    LocationServices.getConfig().handleError("Visit: " + error.getMessage());
                }
            });
        }
        catch (JSONException e)
        {
            LocationServices.getConfig().handleError("Visit: " + e.getMessage());
        }
    }

    /**
     * Both endpoints receive bodies that start from this object, so every request carries the app
     * id.
     */
    private JSONObject appRequest()
    {
        JSONObject body = new JSONObject();
        try
        {
            body.put("app_id", AuthenticationIdProvider.getClientId(context));
        }
        catch (JSONException ignored)
        {
            // A string value always fits.
        }
        return body;
    }

    private void post(final RestfulMethod endpoint, final JSONObject body, RequestListener<byte[]> listener)
    {
        // The body is attached inside build, which the communication layer calls, and convert
        // passes the raw bytes through so the listener decodes them itself.
        Communication.executeAsync(new SimpleHttpRequestBuilder<byte[]>()
        {
            @Override
            public HttpRequestParams build() throws Throwable
            {
                HttpRequestParams params = new HttpRequestParams(context, endpoint);
                params.setHeaders(HttpUtils.getHeaderGroupForJson());
                params.setBody(body);
                return params;
            }

            @Override
            public byte[] convert(byte[] data)
            {
                return data;
            }
        }, listener);
    }
}
