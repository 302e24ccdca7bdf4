/*
 * Public entry points that switch data collection on or off by sending an intent that carries a
 * CollectionRoutineMethod to CollectionRoutinesService, which does the actual work later. The
 * enabled flag is read back from PreferenceManager, where the service records its outcome.
 */
package com.raltatia.datacollection;

import android.content.Context;
import android.content.Intent;

import com.raltatia.datacollection.annotations.Expose;
import com.raltatia.datacollection.utils.PreferenceManager;
import com.raltatia.datacollection.utils.Utils;

@Expose public class CollectionRoutines {

    private static Boolean collectionEnabled;

    /**
     * An IllegalStateException from startService is swallowed, so a request made when the app may
     * not start a service is dropped silently and the stored enabled flag keeps its old value.
     */
    private static void sendRoutineMethod(Context context, CollectionRoutinesService.CollectionRoutineMethod collectionRoutineMethod) {
        Intent intent = new Intent(context, CollectionRoutinesService.class);
        intent.putExtra("collection_routine_method", collectionRoutineMethod);

        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            // service in background is not allowed
        }
    }

    public static void turnOffDataCollection(Context context) {
        // Turn-off is sent only when Utils.isSdkProcessRunning reports a running process.
        if (Utils.isSdkProcessRunning(context)) {
            sendRoutineMethod(context, CollectionRoutinesService.CollectionRoutineMethod.TURN_OFF_DATA_COLLECTION);
        } else {
            // no running process to stop
        }
    }

    public static void startStandardDataCollection(Context context) {
        sendRoutineMethod(context, CollectionRoutinesService.CollectionRoutineMethod.START_STANDARD_DATA_COLLECTION);
    }

    /**
     * Reads the persisted flag on every call, so it shows the last value the service wrote, not a
     * request still being processed.
     */
    public static boolean isDataCollectionEnabled() {
        collectionEnabled = PreferenceManager.isDataCollectionEnabled();
        return  collectionEnabled;
    }
}
