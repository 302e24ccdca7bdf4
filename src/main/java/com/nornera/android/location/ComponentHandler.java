/*
 * Runs every location component on one shared worker thread. start queues a component's start on
 * that thread, and requests published here go through the subscriptions to the subscriber
 * registered for their class, also on that thread. The deliver and dispatch methods then call the
 * request handlers directly on the caller's thread, with positions, scan results or request
 * errors. remove drops a component together with the subscriptions it owns.
 */
package com.nornera.android.location;

import com.nornera.android.core.util.MessageHandler;
import com.nornera.android.location.private_.GpsLocationEvent;
import com.nornera.android.location.private_.GpsLocationHandler;
import com.nornera.android.location.private_.WifiScanHandler;
import com.nornera.android.location.private_.WifiScanResults;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Runs the location components on one worker thread: hands each request published here to the
 * component subscribed to its class, and carries positions, scans and request errors back to the
 * requests' handlers.
 */
public class ComponentHandler
{
    /**
     * The single worker for every component; it is started once in the constructor and nothing
     * here stops it.
     */
    private final MessageHandler thread = new MessageHandler("NorneRa Components");
    /**
     * A copy-on-write list, so adding or removing components while others iterate cannot throw
     * ConcurrentModificationException.
     */
    private final List<LocationComponent> components = new CopyOnWriteArrayList<>();
    private final Subscriptions subscribers = new Subscriptions();

    public ComponentHandler()
    {
        thread.start();
    }

    public void start(final LocationComponent component)
    {
        components.add(component);
        // Queued rather than called, so the component starts on the worker thread, and requests
        // published after this call run after its start.
        post(component, new Runnable()
        {
            @Override
            public void run()
            {
                component.start();
            }
        });
    }

    /**
     * The component argument does not choose a thread: every component gets the same worker.
     */
    public MessageHandler getThread(LocationComponent component)
    {
        return thread;
    }

    /**
     * Every component shares the one queue, so a slow task from one component delays all the
     * others.
     */
    public void post(LocationComponent component, Runnable runnable)
    {
        thread.post(runnable);
    }

    public void postDelayed(LocationComponent component, Runnable runnable, long delay, TimeUnit unit)
    {
        thread.postDelayed(runnable, delay, unit);
    }

    public <T> void register(Class<T> type, EventSubscriber<T> subscriber)
    {
        subscribers.add(type, subscriber);
    }

    /**
     * Hands a request or event to the subscribers of its class, on the components' thread, after
     * the work already queued there (such as the components' start).
     */
    public void publish(Object event)
    {
        subscribers.publish(thread, event);
    }

    public void deliver(GpsLocationEvent event, Collection<? extends GpsLocationHandler> handlers)
    {
        for (GpsLocationHandler handler : handlers)
        {
            // Runs synchronously on the calling thread, in the collection's iteration order.
            handler.onLocation(event.getLocation(), event.isChanged());
        }
    }

    public void deliver(WifiScanResults results, Collection<? extends WifiScanHandler> handlers)
    {
        for (WifiScanHandler handler : handlers)
        {
            handler.onWifiScan(results.getResults(), results.getTimestamp());
        }
    }

    /**
     * Tells each handler (of positions or of scans) that its request failed.
     */
    public void dispatch(RequestError error, Collection<?> handlers)
    {
        for (Object handler : handlers)
        {
            // A handler that is neither kind is silently skipped.
            if (handler instanceof GpsLocationHandler)
            {
                ((GpsLocationHandler) handler).onRequestError(error);
            }
            else if (handler instanceof WifiScanHandler)
            {
                ((WifiScanHandler) handler).onRequestError(error);
            }
        }
    }

    /**
     * Package-private, so only code in this package can detach a component.
     */
    void remove(LocationComponent component)
    {
        components.remove(component);
        subscribers.removeOwnedBy(component);
    }
}
