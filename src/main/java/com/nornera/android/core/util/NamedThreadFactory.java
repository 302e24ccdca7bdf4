/*
 * Gives each thread a numbered name "prefix-1", "prefix-2" and so on, from a counter shared by all
 * threads this factory makes. It also marks every thread as a daemon.
 */
package com.nornera.android.core.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool's threads "prefix-N", so the SDK's threads can be told apart.
 */
public class NamedThreadFactory implements ThreadFactory
{
    private final String prefix;

    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String prefix)
    {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable runnable)
    {
        // incrementAndGet is atomic, so concurrent calls never share a number, and numbering
        // starts at 1.
        Thread thread = new Thread(runnable, prefix + "-" + count.incrementAndGet());
        // Daemon threads do not keep the JVM alive once the other threads have finished.
        thread.setDaemon(true);
        return thread;
    }
}
