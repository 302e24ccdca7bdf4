/*
 * Runs the data extractors on one shared thread. start queues onInit and then onStart for each
 * extractor. onEvent keeps, per runtime class, only the latest event or item collection reported.
 * remove, called from an extractor's onStopped, takes the extractor off the running list.
 */
package com.nornera.android.location;

import com.nornera.android.core.util.MessageHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the data extractors on one thread and keeps the last event and item collection that each
 * kind of extractor reported: the device's current connectivity and cells.
 */
public class ExtractorsListener
{
    private final MessageHandler thread = new MessageHandler("NorneRa Extractors");
    private final List<DataExtractor> extractors = new CopyOnWriteArrayList<>();
    /**
     * Keyed by runtime class: a new report of a class replaces the previous one, while different
     * subclasses are kept side by side.
     */
    private final Map<Class<?>, Object> lastReported = new ConcurrentHashMap<>();

    public ExtractorsListener()
    {
        thread.start();
    }

    public void start(final DataExtractor extractor)
    {
        extractors.add(extractor);
        // Both calls run in one task, so onInit always finishes before onStart, and both run on
        // the extractors' thread.
        post(extractor, new Runnable()
        {
            @Override
            public void run()
            {
                extractor.onInit();
                extractor.onStart();
            }
        });
    }

    /**
     * The extractor argument does not choose a thread: every extractor shares the one thread.
     */
    public MessageHandler getHandlerThread(DataExtractor extractor)
    {
        return thread;
    }

    public void post(DataExtractor extractor, Runnable runnable)
    {
        thread.post(runnable);
    }

    public void onEvent(LocationEvent event)
    {
        lastReported.put(event.getClass(), event);
    }

    public void onEvent(ItemCollection items)
    {
        lastReported.put(items.getClass(), items);
    }

    void remove(DataExtractor extractor)
    {
        extractors.remove(extractor);
    }
}
