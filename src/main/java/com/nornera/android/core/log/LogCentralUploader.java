/*
 * Sends one batch of locally stored log records to a remote stream and then deletes them locally.
 * upload creates a shared instance on first use and delegates to instanceUpload. instanceUpload
 * reads up to 500 records from the Dumpable, sends their values, deletes exactly those IDs and
 * calls cleanup. When a database and a listener are given, the listener hears finished for an
 * empty dump or a completed upload, and failed for any thrown error; with a null database nothing
 * happens.
 */
package com.nornera.android.core.log;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.core.annotations.AccessedByTests;
import android.support.annotation.VisibleForTesting;
import com.nornera.android.core.communication.amazon.KinesisPutRecords;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.database.IdAndValueList;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.util.CryptographyUtils;
import com.nornera.android.core.util.Validator;

public class LogCentralUploader
{

    private static final String TAG = Logger.makeTag(LogCentralUploader.class);

    private static @AccessedByTests LogCentralUploader instance;

    @VisibleForTesting
    public LogCentralUploader()
    {
    }

    /**
     * Creates the shared instance on the first call and reuses it on later calls.
     */
    public static void upload(Context context, Dumpable localEventsDatabase, @Nullable RequestListener<Void> listener)
    {
        if (instance == null)
            instance = new LogCentralUploader();

        instance.instanceUpload(context, localEventsDatabase, listener);
    }

    @VisibleForTesting
    public void instanceUpload(Context context, Dumpable localEventsDatabase, @Nullable RequestListener<Void> listener)
    {

        if (localEventsDatabase != null)
        {

            try
            {
                IdAndValueList<String> dump = localEventsDatabase.dump(context, 500);

                Validator.notNull(dump, "Database dump: " + localEventsDatabase.getClass().getSimpleName());

                if (dump.isEmpty())
                {
                    if (listener != null)
                        listener.onRequestFinished(null);
                }
                else
                {
                    // The partition key is the current time in milliseconds; the last two
                    // arguments are produced by CryptographyUtils.decrypt at call time.
                    KinesisPutRecords.put(context, "log-central-main-stream", String.valueOf(System.currentTimeMillis()),
                                          dump.getValues(), "us-east-1", CryptographyUtils.decrypt("no4Abp7A9/2niNwro/UCM17FuJTcS/Bg9ciDOJkysv0="), CryptographyUtils.decrypt("QUipyT/TLo210xTFMvdLapKjMMOVxKPo3xQ3uobeHv3gl+3QvDYXPB5NQ9KbpaXD"));

                    // Deleting by the IDs of this same dump removes only the records just sent,
                    // even if new ones were stored meanwhile; if put throws, nothing is deleted
                    // and the records remain for the next upload.
                    localEventsDatabase.deleteIn(dump.getIds());
                    localEventsDatabase.cleanup();
                    if (listener != null)
                        listener.onRequestFinished(null);
                }
            }
            catch (Throwable e)
            {
                // Any error, whether from the dump, the upload or the deletion, reaches the
                // listener wrapped in NorneRaUnhandledException.
                if (listener != null)
                    listener.onRequestFailed(new NorneRaUnhandledException(e));

            }
        }
    }

}
