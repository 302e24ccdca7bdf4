/*
 * Owns one message thread, started in the constructor. Every service start, published event,
 * geofence task and broadcast delivery runs on it, one after another in the order posted. Starting
 * and registering a service are separate steps: start runs onAttach then onStart, but only
 * registered services receive broadcasts. Subscribers are kept by event class and lose their
 * entries when the service that owns them is removed. Callbacks, unlike everything else here, run
 * on the caller's thread and are not posted.
 */
package com.nornera.android.location;

import android.content.Context;
import android.os.Bundle;

import com.nornera.android.core.util.MessageHandler;
import com.nornera.android.location.private_.GeofenceTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the location services on one thread: attaches and starts them, hands them the requests
 * published here and the broadcasts that reach the module, runs their tasks and reports results to
 * callbacks.
 */
public class ServiceManager
{
    private final Context context;
    /**
     * All posted work shares this one thread, so a slow task delays every later start, event and
     * broadcast.
     */
    private final MessageHandler thread = new MessageHandler("NorneRa Services");
    /**
     * Copy-on-write lets register and remove run on other threads while a broadcast loop walks a
     * snapshot of the list.
     */
    private final List<LocationService> services = new CopyOnWriteArrayList<>();
    private final Subscriptions subscribers = new Subscriptions();

    public ServiceManager(Context context)
    {
        // The application context outlives any activity that is passed in, and it is the context
        // that geofence tasks receive.
        this.context = context.getApplicationContext();
        thread.start();
    }

    public void start(final LocationService service)
    {
        thread.post(new Runnable()
        {
            @Override
            public void run()
            {
                service.onAttach();
                service.onStart();
            }
        });
    }

    public void register(LocationService service)
    {
        // Without this call a started service never sees a broadcast.
        services.add(service);
    }

    public <T> void subscribe(Class<T> type, Subscriber<T> subscriber)
    {
        subscribers.add(type, subscriber);
    }

    public void publish(Object event)
    {
        // Delivery is queued behind the work already on the thread; subscribers of the event's
        // exact class receive it there.
        subscribers.publish(thread, event);
    }

    public void submit(final GeofenceTask task)
    {
        thread.post(new Runnable()
        {
            @Override
            public void run()
            {
                task.run(context);
            }
        });
    }

    public void handleBroadcast(final String action, final Bundle extras)
    {
        thread.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (LocationService service : services)
                {
                    service.handleBroadcast(action, extras);
                }
            }
        });
    }

    public <T> void notifySuccess(T result, List<? extends Callback<T>> callbacks)
    {
        // Runs synchronously on the calling thread, so a callback that throws stops the callbacks
        // after it.
        for (Callback<T> callback : callbacks)
        {
            callback.onSuccess(result);
        }
    }

    public void notifyError(ServiceError error, List<? extends Callback<?>> callbacks)
    {
        for (Callback<?> callback : callbacks)
        {
            callback.onFailure(error);
        }
    }

    /**
     * Package-private; it is reached from LocationService.release.
     */
    void remove(LocationService service)
    {
        services.remove(service);
        subscribers.removeOwnedBy(service);
    }
}
