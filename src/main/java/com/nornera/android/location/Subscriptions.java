/*
 * Maps each event class to a copy-on-write list of subscribers. publish only queues the delivery,
 * and the list is looked up when the queued task runs. A subscriber added after publish but before
 * that task runs therefore still receives the event. Removal by owner walks every list.
 */
package com.nornera.android.location;

import com.nornera.android.core.util.MessageHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The subscribers of one thread of the location runtime (its components, modules or services), by
 * the class of the event that each takes. A published event reaches those of its class on that
 * thread, after the work already queued there; a part that stops takes its subscribers along.
 */
final class Subscriptions
{
    private final Map<Class<?>, List<Subscriber<?>>> subscribers = new ConcurrentHashMap<>();

    void add(Class<?> type, Subscriber<?> subscriber)
    {
        List<Subscriber<?>> list = subscribers.get(type);
        if (list == null)
        {
            list = new CopyOnWriteArrayList<>();
            subscribers.put(type, list);
        }
        list.add(subscriber);
    }

    @SuppressWarnings("unchecked")
    void publish(MessageHandler thread, final Object event)
    {
        thread.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Lookup is by the exact runtime class, so an event of a subclass reaches only
                // subscribers of that subclass and never those of its parent; an event of a class
                // nobody subscribed to is dropped.
                List<Subscriber<?>> list = subscribers.get(event.getClass());
                if (list != null)
                {
                    for (Subscriber<?> subscriber : list)
                    {
                        ((Subscriber<Object>) subscriber).onEvent(event);
                    }
                }
            }
        });
    }

    /**
     * Owners match by identity, not equals. Removing inside the loop is allowed because each
     * list's iterator walks a snapshot.
     */
    void removeOwnedBy(Object owner)
    {
        for (List<Subscriber<?>> list : subscribers.values())
        {
            for (Subscriber<?> subscriber : list)
            {
                if (subscriber.getOwner() == owner)
                {
                    list.remove(subscriber);
                }
            }
        }
    }
}
