package com.nornera.android.core.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * Keeps track of the amount of remaining active async processing operations. Once it gets to zero
 * it calls the {@link OperationsCounter#onOperationsFinished()} method.
 * </p>
 */
public abstract class OperationsCounter
{

    private AtomicInteger remainingOperations;

    protected OperationsCounter()
    {
    }

    /**
     * Decrements the amount of asyn processing operations running.
     */
    public void finishOperation()
    {
        // setAmountOfOperations must be called first. The callback fires only on the exact step to
        // zero, so any extra finishOperation calls go negative and never fire it again.
        if (remainingOperations.decrementAndGet() == 0)
        {
            onOperationsFinished();
        }
    }

    /**
     * Sets the initial amount of operations running.
     *
     * @param amountOfOperations the number of operations to wait for
     */
    public void setAmountOfOperations(int amountOfOperations)
    {
        // Replaces the counter, throwing away any progress made so far.
        remainingOperations = new AtomicInteger(amountOfOperations);
    }

    /**
     * This method gets called once {@link #remainingOperations} reaches zero.
     */
    protected abstract void onOperationsFinished();

}
