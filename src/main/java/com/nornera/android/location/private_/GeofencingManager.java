package com.nornera.android.location.private_;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.location.GeofencingEvent;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.FactoryManager;
import com.nornera.android.location.Callback;
import com.nornera.android.location.GeofenceRegistrationRequest;
import com.nornera.android.location.LocationService;
import com.nornera.android.location.ServiceError;
import com.nornera.android.location.ServiceManager;
import com.nornera.android.location.Subscriber;
import com.nornera.android.location.geofencing.GeofenceUtils;
import com.nornera.android.location.geofencing.GeofencingSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps geofences in the local database, submits registration tasks to the manager and routes
 * transitions to the owning callbacks.
 */
public class GeofencingManager extends LocationService
{

    private static final String TAG = Logger.makeTag(GeofencingManager.class);

    /**
     * Local Geofence Database to store local configuration data.
     */
    @VisibleForTesting GeofenceDatabase database;

    /**
     * Callbacks notified of geofence transitions.
     */
    private Collection<Callback<GeofenceTransitionEvent>> listeners;

    /**
     * Whether geofencing is active
     */
    private boolean enabled;

    /**
     * Sets the shared application context before the database is created, since create reads it
     * back from AppContext.
     */
    @VisibleForTesting
    protected GeofencingManager(Context context, ServiceManager manager)
    {
        super(manager);
        // Set the application context
        AppContext.set(context);
        // Create database helper
        database = GeofenceDatabase.create(AppContext.get(), this);
        listeners = new ArrayList<>();
    }

    @Override
    public void onAttach()
    {
        super.onAttach();
        // Register this service
        manager.register(this);
        // Register local subscribers
        // Intercept requests for geofence watches
        manager.subscribe(GeofenceRegistrationRequest.class, new Subscriber<GeofenceRegistrationRequest>(this)
        {
            // Requests received while geofencing is inactive are dropped without notifying their
            // callback.
            @Override
            public void onEvent(GeofenceRegistrationRequest eventQueue)
            {
                if (enabled)
                    registerGeofences(eventQueue.getGeofences(), eventQueue.getCallback());
            }
        });

        // Intercept geofence operations
        manager.subscribe(LocationCacheConfig.class, new Subscriber<LocationCacheConfig>(this)
        {
            @Override
            public void onEvent(LocationCacheConfig locationSettings)
            {
                if(!enabled){
                    return;
                }

                // The limit selects the operation: 1 adds geofences, 2 registers or restores them;
                // other values are ignored.
                int strategy = locationSettings.getLimit();

                switch (strategy) {
                    case 1:
                        addGeofences(locationSettings.getSamples(), locationSettings.getBatches(), locationSettings.getListeners());
                        break;
                    case 2:
                        // With a listener present, that listener's stored geofences are used and
                        // the samples are ignored.
                        if(locationSettings.getListeners() != null) {
                            restoreGeofences(locationSettings.getBatches(), locationSettings.getListeners());
                        } else {
                            registerGeofences(locationSettings.getSamples(), locationSettings.getBatches());
                        }
                        break;
                    default:
                }

            }
        });

        // The enabled flag is read only once here, so a later settings change is not seen until
        // the service is attached again.
        enabled = isGeofencingActive();
    }

    @Override
    public void onDetach()
    {
        // nothing to do
    }

    /**
     * Adds a watch.
     *
     * @param samples the geofences
     * @param callback the callback notified of the operation result
     * @param visitCallback the callback notified of geofence transitions
     */
    @VisibleForTesting
    protected void addGeofences(Collection<Geofence> samples,
            Callback<LocationSamples> callback, @NonNull Callback<GeofenceTransitionEvent> visitCallback)
    {
        if (isGeofencingAvailable())
        {
            if (samples != null)
            {
                // Save samples on database
                database.saveGeofences(samples, visitCallback.getOwner().getClass().getName());

                // Create a proxy callback to catch the local events
                Callback<GeofenceUpdate> proxyCallback =
                        new Callback<GeofenceUpdate>(this)
                        {
                            @Override
                            public void onSuccess(GeofenceUpdate event)
                            {
                                notifyGeofences(samples, callback);
                            }

                            @Override
                            public void onFailure(ServiceError error)
                            {
                                removeGeofences(samples, callback);
                            }

                        };
                GeofenceTask task = new GeofenceTask(1, samples, proxyCallback);
                manager.submit(task);
            }
            // Add visit callback in order to be notified of arrival events
            listeners.add(visitCallback);
        }
        else
        {
            // If Geofencing is not available, notify the failure and
            // remove the geofences from database
            removeGeofences(samples, callback);
        }
    }

    /**
     * Register geofences.
     *
     * @param samples the geofences
     * @param callback the callback notified of the operation result
     */
    @VisibleForTesting
    void registerGeofences(Collection<Geofence> samples, Callback<LocationSamples> callback)
    {
        GeofenceTask task = buildRegisterTask(samples, callback);

        manager.submit(task);
    }

    /**
     * Restore geofences.
     *
     * @param callback the callback
     * @param visitCallback the callback whose owner's geofences are restored
     */
    @VisibleForTesting
    void restoreGeofences(Callback<LocationSamples> callback,
                          Callback<GeofenceTransitionEvent> visitCallback)
    {
        // Loads the stored geofences whose listener name equals the owner's class name.
        final Collection<Geofence> samples = database.getGeofencesByListener(visitCallback.getOwner().getClass().getName());
        GeofenceTask task = buildRegisterTask(samples, callback);
        manager.submit(task);
    }

    /**
     * Clearing the listeners stops transition delivery until addGeofences runs again.
     */
    @Override
    public void onStop()
    {
        listeners.clear();
        release();
    }

    /**
     * On start every stored geofence is submitted again, with no callback to report the result.
     */
    @Override
    public void onStart()
    {
        restoreAllGeofences();
    }

    /**
     * Handles geofence event by calling the callbacks that were previously subscribed
     * by calling the method {@link GeofencingManager#addGeofences(Collection, Callback, Callback)}
     * and publishing the event to every subscriber.
     *
     * @param geofencingEvent the geofencing event
     */
    @VisibleForTesting
    void handleGeofenceEvent(GeofencingEvent geofencingEvent)
    {
        List<String> ids = GeofenceUtils.getRequestIds(geofencingEvent.getTriggeringGeofences());

        // One lookup per triggering id groups the ids by the listener that stored them.
        Map<String, Collection<String>> visitUpdateHashMap = database.groupByListener(ids);

        for (Callback<GeofenceTransitionEvent> callback : listeners)
        {
            // A callback gets only the geofences stored under its owner's class name, and nothing
            // when it owns none.
            String visitUseCaseListener = callback.getOwner().getClass().getName();
            Collection<String> visitUseCaseActiveGeofences = visitUpdateHashMap.get(visitUseCaseListener);
            if (visitUseCaseActiveGeofences != null)
            {
                GeofenceTransitionEvent visitUpdate =
                        new GeofenceTransitionEvent(geofencingEvent.getTriggeringLocation(),
                                geofencingEvent.getGeofenceTransition(),
                                database.getGeofencesById(visitUseCaseActiveGeofences));
                manager.notifySuccess(visitUpdate, Collections.singletonList(callback));
            }
        }

        // Besides the per-owner callbacks, every triggering geofence is published to all
        // subscribers.
        GeofenceTransitionEvent visitEvent = new GeofenceTransitionEvent(geofencingEvent.getTriggeringLocation(),
               geofencingEvent.getGeofenceTransition(),
                database.getGeofencesById(ids));
        manager.publish(visitEvent);

    }

    /**
     * Notifies the callback of a failure and removes a collection of geofences locally.
     *
     * @param geofences geofences to be removed
     * @param callback the callback
     */
    private void removeGeofences(Collection<Geofence> geofences,
            Callback<LocationSamples> callback)
    {
        if (callback != null)
        {
            manager.notifyError(ServiceError.generic(), Collections.singletonList(callback));
        }

        // Handle local events
        if (geofences != null)
        {
            // Remove geofences from database
            database.deleteGeofences(geofences);
        }
    }

    /**
     * Notifies the callback that the geofences were added.
     */
    private void notifyGeofences(Collection<Geofence> geofences,
                                 Callback<LocationSamples> callback)
    {

        if (callback != null)
        {
            // Type 1 matches the add operation code used for the add task.
            LocationSamples geofenceEvent = new LocationSamples(1, geofences);
            manager.notifySuccess(geofenceEvent, Collections.singletonList(callback));
        }

    }

    /**
     * Notify geofences removed.
     *
     * @param geofences the geofences
     * @param callback the callback
     */
    private void notifyGeofencesRemoved(Collection<Geofence> geofences,
            Callback<LocationSamples> callback)
    {
        if (callback != null)
        {
            // Type 2 matches the code of the task built by buildRegisterTask, and on success the
            // geofences are also deleted from the database.
            LocationSamples geofenceEvent = new LocationSamples(2, geofences);
            manager.notifySuccess(geofenceEvent, Collections.singletonList(callback));
        }

        if (geofences != null)
        {
            // Remove geofences from database
            database.deleteGeofences(geofences);
        }
    }

    /**
     * Sends a generic {@link ServiceError} to the callback.
     *
     * @param callback the callback
     */
    private void sendEmptyResult(Callback<LocationSamples> callback)
    {
        if (callback != null)
        {
            manager.notifyError(ServiceError.generic(), Collections.singletonList(callback));
        }
    }

    /**
     * Both the success and failure paths go through a proxy, so the caller's callback only gets
     * the LocationSamples result or a generic error.
     */
    private GeofenceTask buildRegisterTask(Collection<Geofence> samples, Callback<LocationSamples> callback)
    {
        final Collection<Geofence> geofences = samples;
        final Callback<LocationSamples> _callback = callback;
        // Create a proxy callback to catch the local events
        Callback<GeofenceUpdate> proxyCallback =
                new Callback<GeofenceUpdate>(this)
                {
                    @Override
                    public void onSuccess(GeofenceUpdate event)
                    {
                        notifyGeofencesRemoved(geofences, _callback);
                    }

                    @Override
                    public void onFailure(ServiceError error)
                    {
                        // If the operation fails, just notify the error
                        sendEmptyResult(_callback);
                    }

                };

        return new GeofenceTask(2, samples, proxyCallback);
    }

    /**
     * Gets all registered geofences from table and register them again.
     */
    private void restoreAllGeofences()
    {
        final Collection<Geofence> geofences = database.getAllGeofences();
        registerGeofences(geofences, null);
    }

    /**
     * Internal broadcast receiver for intercepting other broadcast messages.
     *
     * @param action the action
     * @param extras the extras
     */
    protected void handleBroadcast(String action, Bundle extras)
    {
        switch (action)
        {
            // Intercept geofence events and forward them to the subscribed
            // watches
            case "com.nornera.android.OA2HSMW8HPZXK5Q6RNIW":
                Intent intent = new Intent(action);
                intent.putExtras(extras);
                // The extras are rebuilt into an intent so the factory can parse them; events that
                // carry an error are dropped.
                GeofencingEvent error = GeofencingEventFactory.fromIntent(intent);
                if (!error.hasError())
                    handleGeofenceEvent(error);
                break;
            default:
        }
    }

    /**
     * A registered factory takes precedence over the default constructor.
     */
    public static GeofencingManager create(Context context, ServiceManager manager)
    {
        ServiceFactory factory = (ServiceFactory) FactoryManager.getFactory(GeofencingManager.class);
        return factory == null ? new GeofencingManager(context, manager) : (GeofencingManager) factory.create(context, manager);
    }

    @VisibleForTesting
    boolean isGeofencingAvailable()
    {
        return GeofencingSettings.isAvailable(AppContext.get());
    }

    @VisibleForTesting
    boolean isGeofencingActive() {
        return GeofencingSettings.isEnabled(AppContext.get());
    }
}
