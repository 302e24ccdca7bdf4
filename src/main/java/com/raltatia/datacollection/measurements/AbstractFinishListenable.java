/*
 * Keeps a thread-safe list of finish listeners for the measurements and calls each one, in the
 * order added, when a subclass calls notifyFinished.
 */
package com.raltatia.datacollection.measurements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the measurements: keeps the finish listeners and tells them.
 */
public abstract class AbstractFinishListenable implements FinishListenable {
    /**
     * Copy-on-write, so a listener can add or remove listeners from inside onFinish without
     * disturbing the loop in progress, which runs over a snapshot.
     */
    private final List<OnFinishListener> finishListeners = new CopyOnWriteArrayList<>();

    @Override
    public void addFinishListener(OnFinishListener onFinishListener) {
        // Duplicates are kept: a listener added twice is called twice and needs two removals.
        finishListeners.add(onFinishListener);
    }

    @Override
    public void removeOnFinishListener(OnFinishListener onFinishListener) {
        finishListeners.remove(onFinishListener);
    }

    protected final void notifyFinished() {
        for (OnFinishListener listener : finishListeners) {
            listener.onFinish();
        }
    }
}
