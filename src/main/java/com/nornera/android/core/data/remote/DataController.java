package com.nornera.android.core.data.remote;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.config.CyclicReloader;
import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.config.Reloader;
import com.nornera.android.core.config.ReloaderListener;
import com.nornera.android.core.data.local.Storage;
import com.nornera.android.core.data.local.StorageEntry;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * DataController takes care of sending data to the backend. This class should be
 * configured with a {@link com.nornera.android.core.config.DataControllerConfig}
 * and {@link DataController.Builder} must be used.
 * <p>
 * Initially the DataController should be disabled and it should receive requests
 * to store any data. When enableTransmissionsInterval() is called with "true"
 * value it will trigger the transmissions interval which determines when the data will be sent to the server and only alternate operations between
 * enabled/disabled states can affect the transmissions interval.
 * <p>
 * The storage instance will persist the data to be transmitted with a given
 * id.
 */
public class DataController
        implements ReloaderListener
{
    /**
     * Log Tag
     */
    private static final String logTag = Logger.makeTag(DataController.class);

    /**
     * {@link Context}
     */
    private Context context;

    /**
     * Data controller configuration
     */
    private DataControllerConfig config;

    /**
     * To control when the transmissions should occur
     */
    private boolean transmissionsEnabled;

    /**
     * Auxiliary lock to control when a request is in progress
     */
    private AtomicBoolean requestInProgress;

    /**
     * {@link Storage}
     */
    private Storage storage;

    /**
     * {@link Reloader}
     */
    private Reloader reloader;

    /**
     * {@link Processor}
     */
    private Processor processor;

    /**
     * {@link Requestor}
     */
    private Requestor<byte[]> requestor;

    /**
     * {@link Thread.UncaughtExceptionHandler}
     */
    private Thread.UncaughtExceptionHandler uncaughtHandler;

    /**
     * Builder pattern constructor for DataController class
     *
     * @param builder {@link Builder}
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    protected DataController(Builder builder)
    {
        context = builder.context;
        config = builder.config;

        storage = builder.storage;
        processor = builder.processor;
        requestor = builder.requestor;

        uncaughtHandler = builder.uncaughtHandler;

        transmissionsEnabled = false; // By default it starts disabled
        requestInProgress = new AtomicBoolean(false);

        // The reloader is keyed by the config id plus a fixed suffix, so two controllers sharing
        // an id would share one reload schedule name.
        reloader = new CyclicReloader(builder.context,
                config.getTentativeTransmissionsInterval(),
                config.getDataControllerId() + "DataController",
                DataController.this
        );
    }

    /**
     * Enables the transmissions interval
     *
     * @param enable True to enable, false to disable
     */
    public void enableTransmissionsInterval(boolean enable)
    {
        // Start only on a disabled-to-enabled change, and only when the config allows it; repeated
        // calls with the same value leave the running interval untouched.
        if (!transmissionsEnabled && enable && config.isEnabled())
        {
            transmissionsEnabled = true;
            reloader.start();
        }
        else if (transmissionsEnabled && !enable)
        {
            transmissionsEnabled = false;
            reloader.finish();
        }
        // Whatever the requested state, a disabled config cleans the storage on every call: the
        // entries saved before the last dump are dropped.
        if (!config.isEnabled())
        {
            storage.clean();
        }
    }

    /**
     * DataController public operation to add an event to be sent
     *
     * @param id     event id
     * @param values event values
     */
    public void addEvent(final int id, final Map<String, Serializable> values)
    {
        addEvent(id, values, false, null);
    }

    /**
     * DataController public operation to add an event to be sent
     *
     * @param id      event id
     * @param values  event values
     * @param sendNow flag indicating if data should be sent immediately
     */
    public void addEvent(final int id, final Map<String, Serializable> values, boolean sendNow,
                         final RequestListener<byte[]> requestListener)
    {
        // With a disabled config the event is dropped silently and the listener is never called.
        if (config.isEnabled())
        {
            ThreadPool.executeInBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Any count other than exactly one inserted record forces an immediate
                        // send, even when sendNow is false.
                        int insertedRegisters = storage.insert(id, values);
                        boolean shouldSendNow = (insertedRegisters != 1) || sendNow;

                        if (shouldSendNow)
                        {
                            requestWithLock(new RequestListener<byte[]>()
                            {
                                @Override
                                public void onRequestFinished(byte[] result)
                                {
                                    // A successful send removes what was stored before the dump,
                                    // not only this event; a failure only trims storage, so the
                                    // data can be retried later.
                                    storage.clean();
                                    if (requestListener != null)
                                    {
                                        requestListener.onRequestFinished(result);
                                    }
                                }

                                @Override
                                public void onRequestFailed(NorneRaException error)
                                {
                                    storage.trim();
                                    if (requestListener != null)
                                    {
                                        requestListener.onRequestFailed(error);
                                    }
                                }
                            });
                        }
                    }
                    catch (Throwable e)
                    {
                        // Insert or send setup failures go to the handler, and the code below
                        // still runs, so a non-immediate caller is told the call finished even
                        // after a failure.
                        uncaughtHandler.uncaughtException(Thread.currentThread(), e);
                    }

                    // When sendNow is false the listener gets a null result here, even if a send
                    // was forced by the insert count.
                    if (!sendNow)
                    {
                        // In case the user didn't request immediate sending, just tell that it was finished
                        if (requestListener != null)
                        {
                            requestListener.onRequestFinished(null);
                        }
                    }
                }
            });
        }
    }

    private void requestWithLock(final RequestListener<byte[]> requestListener)
    {
        // Only one send may run at a time; if one is already in flight this call returns without
        // sending and without notifying the listener, so that listener is never called.
        if (requestInProgress.compareAndSet(false, true))
        {
            sendStoredData(
                    new RequestListener<byte[]>()
                    {
                        @Override
                        public void onRequestFinished(byte[] result)
                        {
                            // The flag is cleared after the listener runs, so a send started from
                            // inside the listener is skipped.
                            requestListener.onRequestFinished(result);
                            requestInProgress.set(false);
                        }

                        @Override
                        public void onRequestFailed(NorneRaException error)
                        {
                            requestListener.onRequestFailed(error);
                            requestInProgress.set(false);
                        }
                    }
            );
        }
    }

    /**
     * Takes all the information stored and builds the necessary data to make the necessary requests
     */
    private void sendStoredData(@NonNull final RequestListener<byte[]> requestListener)
    {
        ThreadPool.executeInBackground(new Runnable()
        {
            @Override
            public void run()
            {

                try
                {
                    // The network check runs before the storage dump, so an offline device keeps
                    // its data and the listener gets a failure.
                    if (!NetworkAccessTools.isNetworkAvailable(context))
                    {
                        requestListener.onRequestFailed(new NorneRaException("Error: Please check internet connection!"));
                        return;
                    }

                    SparseArray<StorageEntry> storedDataDic = storage.dump();
                    // An empty dump counts as success with a null result, which releases the lock
                    // without any request.
                    if (storedDataDic == null || storedDataDic.size() == 0)
                    {
                        requestListener.onRequestFinished(null);
                        return;
                    }

                    SerializedData processorOutput = processor.process(storedDataDic);

                    if (processorOutput == null)
                    {
                        requestListener.onRequestFailed(new NorneRaException("Error: Could not process storage dump data!"));
                        return;
                    }

                    byte[] data = processorOutput.getData();
                    // Payloads above the WWAN limit are only sent over Wi-Fi; for example, with a
                    // 1000-byte limit a 1500-byte payload fails on mobile data and stays stored.
                    if (data.length > config.getLimitWWANSize())
                    {
                        if (!NetworkAccessTools.isConnectedViaWifi(context))
                        {
                            requestListener.onRequestFailed(new NorneRaException("Error: Data is too big to be sent through mobile networks, try to connect to wifi!"));
                            return;
                        }
                    }

                    requestor.sendRequestWithData(processorOutput, config.getService(), requestListener);
                }
                catch (Throwable e)
                {
                    // The listener is notified first so that the lock is released even if the
                    // handler throws.
                    requestListener.onRequestFailed(new NorneRaException(e));
                    uncaughtException(Thread.currentThread(), e);
                }
            }
        });

    }


    /**
     * Called when time to send data.
     */
    @Override
    public void onTimeToReload()
    {
        // Ticks that arrive after transmissions were disabled do nothing.
        if (transmissionsEnabled)
        {
            requestWithLock(new RequestListener<byte[]>()
            {
                @Override
                public void onRequestFinished(byte[] result)
                {
                    // Sent data is removed from storage
                    storage.clean();
                }

                @Override
                public void onRequestFailed(NorneRaException error)
                {
                    //Nothing is expected... But at least we're capturing the errors if anyone
                }
            });

            // A config disabled at runtime stops the interval after this last send attempt.
            if (!config.isEnabled())
            {
                enableTransmissionsInterval(false);
            }
        }
    }

    /**
     * Called if an error occurs while executing {@link #onTimeToReload()}.
     *
     * @param t {@link Throwable}
     */
    @Override
    public void onError(Throwable t)
    {
        // Nothing is expected...
    }

    /**
     * Null-checked here, although build() already requires a handler.
     */
    public void uncaughtException(Thread t, Throwable e)
    {
        if (uncaughtHandler != null)
        {
            uncaughtHandler.uncaughtException(t, e);
        }
    }

    /**
     * Builder pattern Data Controller
     */
    public static class Builder
    {
        private Context context;
        private DataControllerConfig config;
        private Storage storage;
        private Processor processor;
        private Requestor<byte[]> requestor;
        private Thread.UncaughtExceptionHandler uncaughtHandler;

        /**
         * Set context
         *
         * @param context {@link Context}
         * @return {@link Builder}
         */
        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        /**
         * Set data controller config
         *
         * @param config {@link DataControllerConfig}
         * @return {@link Builder}
         */
        public Builder setDataControllerConfig(DataControllerConfig config)
        {
            this.config = config;
            return this;
        }

        /**
         * Set storage
         *
         * @param storage {@link Storage}
         * @return {@link Builder}
         */
        public Builder setStorage(Storage storage)
        {
            this.storage = storage;

            return this;
        }

        /**
         * Set processor
         *
         * @param processor {@link Processor}
         * @return {@link Builder}
         */
        public Builder setProcessor(Processor processor)
        {
            this.processor = processor;
            return this;
        }

        /**
         * Set requestor
         *
         * @param requestor {@link Requestor}
         * @return {@link Builder}
         */
        public Builder setRequestor(Requestor<byte[]> requestor)
        {
            this.requestor = requestor;
            return this;
        }

        /**
         * Set the uncaught exception handler
         *
         * @param uncaughtExceptionHandler {@link Thread.UncaughtExceptionHandler}
         * @return Builder
         */
        public Builder setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
        {
            this.uncaughtHandler = uncaughtExceptionHandler;
            return this;
        }

        /**
         * Builds a DataController
         * <p>
         * Can throw {@link IllegalArgumentException} if any object passed is null
         *
         * @return {@link DataController}
         */
        public DataController build()
        {
            // All collaborators and the config id must be set; Validator throws
            // IllegalArgumentException otherwise.
            Validator.notNull(context, "Context");
            Validator.notNull(config, "Data Controller Config");
            Validator.notNull(config.getDataControllerId(), "Id");
            Validator.notNull(storage, "Storage");
            Validator.notNull(processor, "Processor");
            Validator.notNull(requestor, "Requestor");
            Validator.notNull(uncaughtHandler, "Uncaught Exception Handler");

            return new DataController(this);
        }

    }
}
