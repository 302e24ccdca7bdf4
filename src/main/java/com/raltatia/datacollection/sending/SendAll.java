/*
 * Drives all uploads. Each call to sendAll checks two independent gates. When the send config says
 * a send is due now and no Upload is running, it starts an Upload task that sends each measurement
 * table in batches in the background. When the daily gate opens, it sends the daily report and
 * starts a configuration download. Upload keeps static state across runs: an uploading flag, set
 * before the background work and cleared after it, and the list of tables to send, built on the
 * first run.
 */
package com.raltatia.datacollection.sending;

import android.os.AsyncTask;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.configurations.ConfigDownloader;
import com.raltatia.datacollection.configurations.NetworkConfigImpl;
import com.raltatia.datacollection.exceptions.Exceptions;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.HasDbTable;
import com.raltatia.datacollection.measurements.templates.MeasurementDb;

import java.util.ArrayList;
import java.util.List;

/*
 * Managing class for all sending.
 */
public class SendAll {
    private static final String TAG = SendAll.class.getSimpleName();

    /**
     * Starts an upload if one is due and not already running, and sends the daily data
     * and downloads the configuration if the daily send is due.
     */
    public static void sendAll() {
        if (SendingConfig.getInstance().shouldSendNow()) {
            // onPreExecute runs inside execute on the calling thread, so the flag is already true
            // by the time a later call checks it.
            if (!Upload.uploading) {
                new Upload().execute();
            }
        }

        // Checked on every call, whether or not a standard upload was started above.
        if (DailySendingConfig.shouldSend()) {
            SendDailyData.sendDaily();
            new ConfigDownloader(
                    RaltaTiaNdcSdk.applicationContext,
                    new Exceptions(),
                    new NetworkConfigImpl(),
                    null
            ).execute();
        }
    }

    /**
     * A task that uploads the single databases one after another.
     */
    static class Upload extends AsyncTask {

        /**
         * Volatile because sendAll reads it while the task's callbacks write it.
         */
        static volatile boolean uploading = false;
        /**
         * Built once on the first run and never reset, so the set of tables is fixed for the life
         * of the process.
         */
        private static List<MeasurementManager.MeasurementClass> pendingClasses;
        private static final MeasurementManager.MeasurementClass[] forcedClasses
                = new MeasurementManager.MeasurementClass[]{
                MeasurementManager.MeasurementClass.CORE_X_WIFISCAN
        };

        private Runnable callback;

        @Override
        protected void onPreExecute() {
            uploading = true;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Refresh pending upload classes
            if (pendingClasses == null) {
                pendingClasses = new ArrayList<>();
                // Takes every class except EMPTY and DAILY whose measurement type implements
                // HasDbTable; DAILY goes through SendDailyData instead.
                for (MeasurementManager.MeasurementClass classz : MeasurementManager.MeasurementClass.values()) {
                    if (classz != MeasurementManager.MeasurementClass.EMPTY &&
                            classz != MeasurementManager.MeasurementClass.DAILY &&
                            HasDbTable.class.isAssignableFrom(classz.measurementClass)) {
                        pendingClasses.add(classz);
                    }
                }
            }
            // Prioritised
            for (MeasurementManager.MeasurementClass classz : forcedClasses) {
                // Removing a forced class keeps the loop below from sending it a second time;
                // after the first run the removal is a no-op.
                pendingClasses.remove(classz);
                HasDbTable measurement = (HasDbTable) classz.getMeasurement();
                MeasurementDb database = (MeasurementDb) measurement.getDb();
                SendSingleDb.sendInBatches(
                        classz,
                        measurement,
                        database,
                        SendSingleDb.SendSchedule.STANDARD
                );
            }
            // Remaining
            for (MeasurementManager.MeasurementClass classz : pendingClasses) {
                HasDbTable measurement = (HasDbTable) classz.getMeasurement();
                MeasurementDb database = (MeasurementDb) measurement.getDb();
                SendSingleDb.sendInBatches(
                        classz,
                        measurement,
                        database,
                        SendSingleDb.SendSchedule.STANDARD
                );
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            uploading = false;
            if (callback != null) {
                callback.run();
            }
        }

        public Upload() {
        }
    }
}
