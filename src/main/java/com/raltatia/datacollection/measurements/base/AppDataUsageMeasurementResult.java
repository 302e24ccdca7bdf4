/*
 * Holds per-app traffic snapshots from an app data-use measurement, and saves the top app's
 * package with the bytes it received and sent between the two snapshots. Counts come from
 * TrafficStats per uid. The fields are package-visible and are set outside this class before the
 * row is saved.
 */
package com.raltatia.datacollection.measurements.base;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.TrafficStats;
import android.util.SparseArray;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The traffic counters of the running apps at the start and the end of an AppDataUsageMeasurement,
 * and the app that used the most in between; the row keeps that app and its use.
 */
public class AppDataUsageMeasurementResult implements Saveable {

    public enum SaveableField {
        DT_APP_0_TOT_RX_BYTES, DT_APP_0_TOT_TX_BYTES
    }

    long startElapsedRealtime;
    long endElapsedRealtime;
    SparseArray<Map<String, Long>> startStatsByUid = new SparseArray<>();
    SparseArray<Map<String, Long>> endStatsByUid = new SparseArray<>();
    /**
     * Stays -1 while no top app has been picked.
     */
    int topUid = -1;
    String topPackageName;
    Map<String, Long> topStartStats;
    Map<String, Long> topEndStats;

    static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        return ((ActivityManager) RaltaTiaNdcSdk.applicationContext.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses();
    }

    /**
     * A uid's received and sent bytes since boot (TrafficStats.UNSUPPORTED where the device
     * doesn't count them).
     */
    static Map<String, Long> getDataStats(int uid) {
        Map<String, Long> stats = new HashMap<>();
        // Keyed by the enum names so toContentValues can look each value up by field.
        stats.put(SaveableField.DT_APP_0_TOT_RX_BYTES.name(), TrafficStats.getUidRxBytes(uid));
        stats.put(SaveableField.DT_APP_0_TOT_TX_BYTES.name(), TrafficStats.getUidTxBytes(uid));
        return stats;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        // The package column is written even when no top app was found.
        DbUtils.putValue(values, "DT_APP_0_PACKAGE", topPackageName);
        for (SaveableField field : SaveableField.values()) {
            // Usage is end minus start: received bytes of 5000 and then 12000 store 7000. If
            // either snapshot map is missing, both columns get null.
            Long used = topStartStats == null || topEndStats == null ? null
                    : topEndStats.get(field.name()) - topStartStats.get(field.name());
            DbUtils.putValue(values, field.name(), used);
        }
        return values;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.EMPTY;
    }
}
