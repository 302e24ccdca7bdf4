/*
 * Finds the app that moved the most network traffic over a time window. It first snapshots per-uid
 * traffic counters for the running app processes, then waits collectionPeriodMillis on a Handler
 * and snapshots them again. The uid whose received plus transmitted bytes grew the most is
 * recorded, along with its package name and both of its snapshots. perform fills the start data at
 * once, and the delayed runnable later fills the end and top fields on the same result object. A
 * getResult before the period elapses therefore returns a result that has only start data.
 * getInterval reports the period plus a 100 ms margin.
 */
package com.raltatia.datacollection.measurements.base;

import android.app.ActivityManager;
import android.os.Handler;
import android.os.SystemClock;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

public class AppDataUsageMeasurement extends AbstractFinishListenable implements SingleMeasurement {
    private static final String TAG = AppDataUsageMeasurement.class.getSimpleName();
    private AppDataUsageMeasurementResult result;
    /**
     * The no-argument constructor leaves this at 0, so the second snapshot is posted with no delay
     * and runs on the next pass of the handler's queue.
     */
    private int collectionPeriodMillis;

    public AppDataUsageMeasurement() {

    }

    public AppDataUsageMeasurement(int dataUsageCollectionPeriodMillis) {
        collectionPeriodMillis = dataUsageCollectionPeriodMillis;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        result = new AppDataUsageMeasurementResult();
        // elapsedRealtime counts time since boot including deep sleep, so the window length stays
        // correct even if the device sleeps during it.
        result.startElapsedRealtime = SystemClock.elapsedRealtime();
        List<ActivityManager.RunningAppProcessInfo> activityManagers = AppDataUsageMeasurementResult.getRunningAppProcesses();
        // A null process list leaves startStatsByUid empty, and then no uid can be chosen as top
        // later.
        if (activityManagers != null) {
            for (ActivityManager.RunningAppProcessInfo activityManager : activityManagers) {
                int uid = activityManager.uid;
                result.startStatsByUid.put(uid, AppDataUsageMeasurementResult.getDataStats(uid));
            }
        }

        // new Handler() binds to the calling thread's Looper, so the runnable below runs on that
        // thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable reads the field result, not a captured local, so if perform runs
                // again before it fires, it fills the newer result.
                result.endElapsedRealtime = SystemClock.elapsedRealtime();

                List<ActivityManager.RunningAppProcessInfo> activityManagers = AppDataUsageMeasurementResult.getRunningAppProcesses();
                if (activityManagers != null) {
                    for (ActivityManager.RunningAppProcessInfo activityManager : activityManagers) {
                        int uid = activityManager.uid;
                        result.endStatsByUid.put(uid, AppDataUsageMeasurementResult.getDataStats(uid));
                    }
                    // These are sentinels. If no uid appears in both snapshots, topUid ends as -1.
                    long maxDataUsed = -1;
                    int appUid = -1;
                    for (int i = 0; i < result.endStatsByUid.size(); i++) {
                        int uid = result.endStatsByUid.keyAt(i);
                        Map<String, Long> dataStatsDiff = result.endStatsByUid.get(uid);
                        // A uid that appears only in the end snapshot, such as a process started
                        // during the window, returns null here and is skipped.
                        Map<String, Long> previous = result.startStatsByUid.get(uid, null);

                        if (previous != null) {
                            // dataStatsDiff holds the end snapshot's totals. Summing in BigInteger
                            // keeps rx plus tx from overflowing long. For example, start rx 1000
                            // and tx 200 against end rx 5000 and tx 700 gives 5700 minus 1200,
                            // which is 4500 bytes.
                            BigInteger transmitted = BigInteger.valueOf(dataStatsDiff.get(AppDataUsageMeasurementResult.SaveableField.DT_APP_0_TOT_RX_BYTES.name()))
                                    .add(BigInteger.valueOf(dataStatsDiff.get(AppDataUsageMeasurementResult.SaveableField.DT_APP_0_TOT_TX_BYTES.name())));
                            BigInteger previous1 = BigInteger.valueOf(previous.get(AppDataUsageMeasurementResult.SaveableField.DT_APP_0_TOT_RX_BYTES.name()))
                                    .add(BigInteger.valueOf(previous.get(AppDataUsageMeasurementResult.SaveableField.DT_APP_0_TOT_TX_BYTES.name())));
                            BigInteger bytesForApp = transmitted.subtract(previous1);
                            // The comparison is strict, so ties keep the uid met first in
                            // iteration order. Because the start value is -1, any matched uid with
                            // zero or more growth gets chosen.
                            if (bytesForApp.longValue() > maxDataUsed) {
                                maxDataUsed = bytesForApp.longValue();
                                appUid = uid;
                            }
                        }
                    }

                    // Top fields are set only when the end process list is non-null; otherwise
                    // they keep their defaults.
                    result.topUid = appUid;
                    // For a uid with no package, including -1 when nothing matched,
                    // PackageManager.getNameForUid returns null.
                    result.topPackageName = RaltaTiaNdcSdk.applicationContext.getPackageManager().getNameForUid(result.topUid);
                    result.topEndStats = result.endStatsByUid.get(result.topUid);
                    result.topStartStats = result.startStatsByUid.get(result.topUid, null);
                }
            }
        }, collectionPeriodMillis);
    }

    @Override
    public final Saveable getResult() {
        notifyFinished();
        return result;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.DATA_USAGE;
    }

    @Override
    public final int getInterval() {
        // For example, a period of 5000 ms reports 5100.
        return collectionPeriodMillis + 100;
    }
}
