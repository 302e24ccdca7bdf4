/*
 * Starts the shared measurements and the per-SIM cell measurement together, then, after the
 * longest shared interval, combines their results into one built result per SIM. The delayed step
 * is posted to the looper of the thread that called perform, so that thread must have a looper,
 * and results exist only after the delay. Each SIM's result joins the shared sub-results with that
 * SIM's cell, signal strength, service state and subscription. The per-SIM map and the first SIM's
 * result are replaced whole, so readers on other threads see either the old set or the new one.
 */
package com.raltatia.datacollection.measurements;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.base.CellInfoMeasurement;
import com.raltatia.datacollection.measurements.base.CurrentWifiMeasurement;
import com.raltatia.datacollection.measurements.base.DataUsageMeasurement;
import com.raltatia.datacollection.measurements.base.ServiceStateMeasurementResult;
import com.raltatia.datacollection.measurements.base.SignalStrengthMeasurement;
import com.raltatia.datacollection.measurements.base.SubscriptionMeasurementResult;
import com.raltatia.datacollection.measurements.base.TimeMeasurement;
import com.raltatia.datacollection.measurements.base.WifiConnectedMeasurement;
import com.raltatia.datacollection.measurements.continuous.ContinuousMonitor;
import com.raltatia.datacollection.measurements.templates.HasDbTable;
import com.raltatia.datacollection.measurements.templates.HasRequiredListeners;
import com.raltatia.datacollection.measurements.templates.MultiSimMeasurement;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;
import com.raltatia.datacollection.utils.Database;
import com.raltatia.datacollection.utils.DbUtils;
import com.raltatia.datacollection.utils.MultiSimUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's core measurement: one row per SIM in composite_measurements, with the time, the data
 * use over one second, the Wi-Fi connection, and the SIM's cell, signal strength, service state
 * and subscription. The results are taken getInterval() ms after perform, on the calling
 * thread's looper; then the rows are saved (when the instruction says so) and the finish
 * listeners are told.
 */
public class CoreMeasurement extends AbstractFinishListenable implements SingleMeasurement, MultiSimMeasurement,
        HasRequiredListeners, HasDbTable {

    /**
     * Newest rows first, capped at 3000, for getCursor.
     */
    private static final String query = "select * from composite_measurements order by _id desc limit 3000";

    /**
     * Replaced by a fresh map on each run rather than filled in place; it stays empty until the
     * first run completes.
     */
    private volatile Map<TelephonyManager, Saveable> simResults = new LinkedHashMap<>();
    private volatile Saveable result;

    /**
     * The measurements that are the same for every SIM.
     */
    private static SingleMeasurement[] sharedMeasurements() {
        // Returns fresh instances on each call, so every run, and every getInterval call, works on
        // its own objects.
        return new SingleMeasurement[]{new TimeMeasurement(), new DataUsageMeasurement(1000),
                new CurrentWifiMeasurement(), new WifiConnectedMeasurement()};
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        // A null list means every SIM that MultiSimUtils reports.
        performForSims(instruction, null);
    }

    @Override
    public final void performForSims(final MeasurementInstruction instruction, List<TelephonyManager> telephonyManagers) {
        final List<TelephonyManager> managers = telephonyManagers != null ? telephonyManagers
                : MultiSimUtils.getTelephonyManagers();
        // Kept in a local so the delayed step reads results from the very objects that were
        // performed, not from new ones.
        final SingleMeasurement[] shared = sharedMeasurements();
        for (SingleMeasurement measurement : shared) {
            measurement.perform(instruction);
        }
        final CellInfoMeasurement cellInfo = new CellInfoMeasurement();
        cellInfo.performForSims(instruction, managers);
        // The no-argument Handler binds to the calling thread's looper and throws on a thread that
        // has none.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                List<Saveable> sharedResults = new ArrayList<>();
                for (SingleMeasurement measurement : shared) {
                    Saveable r = measurement.getResult();
                    if (r != null) {
                        sharedResults.add(r);
                    }
                }
                // Copied so later changes to the cell measurement's own map don't alter this run's
                // results.
                Map<TelephonyManager, Saveable> cells = new LinkedHashMap<>(cellInfo.getSimResults());
                // Read from a fresh instance that was never performed here.
                Map<TelephonyManager, Saveable> signals = new SignalStrengthMeasurement().getSimResults();
                SubscriptionManager subscriptionManager = (SubscriptionManager) RaltaTiaNdcSdk.applicationContext
                        .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                Map<TelephonyManager, Saveable> results = new LinkedHashMap<>();
                // Iterating managers in order fills the LinkedHashMap in SIM order, so its first
                // value is the first manager's result.
                for (TelephonyManager manager : managers) {
                    GenericMeasurementResult.Builder builder = CoreMeasurementResult.newBuilder();
                    for (Saveable r : sharedResults) {
                        builder.addSubResult(r);
                    }
                    // A SIM missing from the cell or signal map just gets no such sub-result;
                    // service state and subscription are always added.
                    if (cells.get(manager) != null) {
                        builder.addSubResult(cells.get(manager));
                    }
                    if (signals.get(manager) != null) {
                        builder.addSubResult(signals.get(manager));
                    }
                    builder.addSubResult(new ServiceStateMeasurementResult(manager));
                    builder.addSubResult(new SubscriptionMeasurementResult(subscriptionManager, manager));
                    builder.name = instruction.name;
                    results.put(manager, builder.build());
                }
                simResults = results;
                // Requires at least one manager, because next() on an empty collection throws
                // NoSuchElementException.
                result = results.values().iterator().next();
                // Every SIM's row is saved, not just the first.
                if (instruction.save) {
                    for (Saveable r : results.values()) {
                        MeasurementDatabase.getInstance().insertMeasurement((GenericMeasurementResult) r);
                    }
                }
                // Listeners are told only after the fields are set and the rows saved, so they can
                // call getResult or getSimResults right away.
                notifyFinished();
            }
        }, getInterval());
    }

    @Override
    public final Map<TelephonyManager, Saveable> getSimResults() {
        return simResults;
    }

    /**
     * The first SIM's result; null before one is taken.
     */
    @Override
    public final Saveable getResult() {
        return result;
    }

    @Override
    public final int getInterval() {
        // Takes the largest shared interval, starting from 0: intervals of 0, 1000, 0 and 0 give
        // 1000.
        int interval = 0;
        for (SingleMeasurement measurement : sharedMeasurements()) {
            interval = Math.max(interval, measurement.getInterval());
        }
        return interval;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.CORE;
    }

    @Override
    public final Set<ContinuousMonitor> getRequiredListeners() {
        // The required listeners are those of the signal strength measurement, the one part that
        // is read without being performed.
        return new SignalStrengthMeasurement().getRequiredListeners();
    }

    @Override
    public final Database getDb() {
        return MeasurementDatabase.getInstance();
    }

    @Override
    public final String getTableName() {
        return "composite_measurements";
    }

    @Override
    public final Cursor getCursor() {
        // The caller owns the returned cursor and must close it.
        return MeasurementDatabase.getInstance().getDatabase().rawQuery(query, null);
    }

    @Override
    public final void deleteRange(int min, int max) {
        // Both bounds are inclusive: min 5 and max 8 remove _id 5, 6, 7 and 8.
        MeasurementDatabase.getInstance().getDatabase().delete("composite_measurements", "_id >= ? AND _id <= ?",
                new String[]{String.valueOf(min), String.valueOf(max)});
        // Runs only after the delete, on the same table.
        DbUtils.afterRowsDeleted(MeasurementDatabase.getInstance(), "composite_measurements");
    }
}
