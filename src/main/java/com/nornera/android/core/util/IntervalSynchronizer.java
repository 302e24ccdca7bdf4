/*
 * Lets one caller at a time proceed, and only after more than interval milliseconds since the last
 * unlock. A caller whose tryLock returns true must call unlock, which releases the flag and
 * restarts the interval; reset also lifts the wait.
 */
package com.nornera.android.core.util;

import java.util.concurrent.atomic.AtomicBoolean;

public final class IntervalSynchronizer
{

    private AtomicBoolean locked;

    private long interval;

    private long lastUnlockTime;

    public IntervalSynchronizer(long interval)
    {
        super();
        this.interval = interval;
        locked = new AtomicBoolean(false);
    }

    /**
     * Mark to {@link IntervalSynchronizer} that the method can proceed.
     */
    public boolean tryLock()
    {
        boolean result = false;
        if (locked.compareAndSet(false, true))
        {
            // Example: with interval 1000 and an unlock at 5000, a tryLock at 5800 fails and drops
            // the flag again, while one at 6001 succeeds. The initial time of 0 lets the first
            // call pass.
            if (System.currentTimeMillis() - lastUnlockTime > interval)
            {
                result = true;
            }
            else
            {
                locked.set(false);
            }
        }
        return result;
    }

    public void unlock()
    {
        locked.set(false);
        lastUnlockTime = System.currentTimeMillis();
    }

    public void reset()
    {
        locked.set(false);
        lastUnlockTime = 0;
    }
}
