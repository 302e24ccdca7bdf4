/*
 * Runs the location modules on one shared worker thread. start queues a module's onStart, and
 * refresh queues onRefresh for every module currently listed. Published events go through the
 * subscriptions to the listeners of the event's class on that worker. Because everything shares
 * one queue, work runs in the order it was posted. remove drops a module together with the
 * subscriptions it owns.
 */
package com.nornera.android.location;

import com.nornera.android.core.util.MessageHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the location modules (the battery monitor) on one worker thread and hands each published
 * event to the listeners subscribed to its class.
 */
public class EventDispatcher
{
    private final MessageHandler worker = new MessageHandler("NorneRa Events");
    private final List<LocationModule> modules = new CopyOnWriteArrayList<>();
    private final Subscriptions subscribers = new Subscriptions();

    public EventDispatcher()
    {
        worker.start();
    }

    public void start(final LocationModule module)
    {
        modules.add(module);
        execute(module, new Runnable()
        {
            @Override
            public void run()
            {
                module.onStart();
            }
        });
    }

    /**
     * Asks every running module to report its current state again.
     */
    public void refresh()
    {
        // Iterates a snapshot of the copy-on-write list, so a module added meanwhile is not
        // refreshed by this call.
        for (final LocationModule module : modules)
        {
            // Each module gets its own task, so modules refresh one after another on the worker,
            // in list order.
            execute(module, new Runnable()
            {
                @Override
                public void run()
                {
                    module.onRefresh();
                }
            });
        }
    }

    /**
     * The owner does not choose a thread: all modules share the one worker.
     */
    public void execute(LocationModule owner, Runnable runnable)
    {
        worker.post(runnable);
    }

    public MessageHandler getWorker(LocationModule owner)
    {
        return worker;
    }

    public <T extends Event> void subscribe(Class<T> type, ModuleEventListener<T> listener)
    {
        subscribers.add(type, listener);
    }

    /**
     * Hands the event to the listeners of its class, on the worker, after the work already queued
     * there.
     */
    public void publish(Event event)
    {
        subscribers.publish(worker, event);
    }

    /**
     * Package-private; besides the list entry, it also drops every subscription the module owns.
     */
    void remove(LocationModule module)
    {
        modules.remove(module);
        subscribers.removeOwnedBy(module);
    }
}
