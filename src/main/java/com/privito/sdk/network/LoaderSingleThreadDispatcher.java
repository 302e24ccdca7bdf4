/*
 * Runs loads one at a time on a single Loader, created lazily with the given thread name, and
 * queues extra requests in FIFO order. enqueue starts a request at once when the Loader is idle
 * and otherwise appends it. Each dispatched request gets a wrapping callback that forwards the
 * outcome to the caller's callback and then starts the next queued request. The queue and the
 * Loader are only touched while this object's lock is held.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

public class LoaderSingleThreadDispatcher {

    @NonNull
    protected final Context context;

    @NonNull
    private final String threadName;

    @NonNull
    private final Deque<Request> pendingRequests = new ArrayDeque<>();

    @Nullable
    private Loader loader;

    public LoaderSingleThreadDispatcher(@NonNull Context context, @NonNull String threadName) {
        this.context = context;
        this.threadName = threadName;
    }

    public synchronized void enqueue(@NonNull Loader.Loadable loadable, @NonNull Loader.Callback callback) {
        final Request request = new Request(loadable, callback);
        // A busy Loader means the request must wait, and it goes to the tail so that requests run
        // in arrival order.
        if (getLoader().isLoading()) {
            pendingRequests.add(request);
        } else {
            dispatch(request);
        }
    }

    public synchronized void cancel() {
        // The queue is emptied before the running load is cancelled, so if that load's callback
        // runs, dispatchNext finds nothing further to start.
        pendingRequests.clear();
        getLoader().cancelLoading();
    }

    private synchronized void dispatchNext() {
        if (!pendingRequests.isEmpty()) {
            dispatch(pendingRequests.pollFirst());
        }
    }

    /**
     * Not synchronized itself, because its only callers, enqueue and dispatchNext, already hold
     * the lock.
     */
    private void dispatch(@NonNull final Request request) {
        getLoader().startLoading(request.loadable, new Loader.Callback() {
            @Override
            public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
                // The caller's callback runs before dispatchNext, so the next request starts only
                // after that callback returns.
                request.callback.onLoadCompleted(loadable);
                dispatchNext();
            }

            @Override
            public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
                request.callback.onLoadCanceled(loadable);
                dispatchNext();
            }

            @Override
            public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException e) {
                request.callback.onLoadError(loadable, e);
                dispatchNext();
            }
        });
    }

    @NonNull
    private Loader getLoader() {
        if (loader == null) {
            loader = new Loader(threadName);
        }

        return loader;
    }

    private static final class Request {

        @NonNull
        private final Loader.Loadable loadable;

        @NonNull
        private final Loader.Callback callback;

        private Request(@NonNull Loader.Loadable loadable, @NonNull Loader.Callback callback) {
            this.loadable = loadable;
            this.callback = callback;
        }
    }
}
