/*
 * Runs six fixed sub-measurements under one instruction. After a delay equal to the largest
 * interval any of them reports, it gathers their non-null results into one combined result, passes
 * it to the registered listeners and signals completion. The instruction, the combined result, the
 * latest instance, the handler and the listener set are all static, so every UiMeasurement shares
 * them. A second perform before the delay ends replaces the instruction and instance that the
 * pending task will read. getRequiredListeners returns the union of the monitors that the
 * sub-measurements need.
 */
package com.raltatia.datacollection.measurements;

import android.os.Handler;

import com.raltatia.datacollection.annotations.Expose;
import com.raltatia.datacollection.measurements.base.CellInfoMeasurement;
import com.raltatia.datacollection.measurements.base.CurrentWifiMeasurement;
import com.raltatia.datacollection.measurements.base.ServiceStateMeasurement;
import com.raltatia.datacollection.measurements.base.SignalStrengthMeasurement;
import com.raltatia.datacollection.measurements.base.SubscriptionMeasurement;
import com.raltatia.datacollection.measurements.base.WifiConnectedMeasurement;
import com.raltatia.datacollection.measurements.continuous.ContinuousMonitor;
import com.raltatia.datacollection.measurements.templates.HasRequiredListeners;
import com.raltatia.datacollection.measurements.templates.OnMeasurementListener;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

@Expose
public class UiMeasurement extends AbstractFinishListenable implements HasRequiredListeners, SingleMeasurement {


    /**
     * Created once when the class loads and shared by every instance, so each perform reuses the
     * same sub-measurement objects and overwrites their earlier results.
     */
    private static final SingleMeasurement[] measurements = new SingleMeasurement[] {
            new SignalStrengthMeasurement(),
            new CellInfoMeasurement(),
            new CurrentWifiMeasurement(),
            new WifiConnectedMeasurement(),
            new ServiceStateMeasurement(),
            new SubscriptionMeasurement()
    };

    private static MeasurementInstruction instruction;
    private static GenericMeasurementResult result;
    private static UiMeasurement instance;
    private static Handler handler = new Handler();
    /**
     * Static initializers run in textual order and maxPriority reads the array, so measurements
     * must stay declared above this field. For example, if the sub-measurements report 0, 0, 3000
     * and 500, the delay is 3000 ms.
     */
    private static long delayMillis = maxPriority();
    /**
     * A copy-on-write set lets a listener add or remove listeners while notifyListeners is
     * iterating, without a ConcurrentModificationException; adding the same listener twice has no
     * effect.
     */
    static Set<OnMeasurementListener> listeners = new CopyOnWriteArraySet<OnMeasurementListener>();


    private static Runnable completeTask = new Runnable() {
        @Override
        public final void run() {
            // Guards against the task running before any perform has stored the static
            // instruction.
            if (instruction == null) {
                throw new IllegalStateException("Was perform not called?");
            }

            GenericMeasurementResult.Builder builder = CoreMeasurementResult.newBuilder();
            for (SingleMeasurement measurement : measurements) {
                // Sub-measurements that produced nothing are left out instead of being added as
                // null entries.
                if (measurement.getResult() != null) {
                    builder.addSubResult(measurement.getResult());
                }
            }
            builder.name = instruction.name;

            result = builder.build();

            // Listeners receive the result before completion is signalled on the instance whose
            // perform ran most recently.
            notifyListeners();
            instance.notifyFinished();
        }
    };

    @Override
    public void perform(MeasurementInstruction instruction) {
        // Stored statically because the delayed completeTask has no other way to reach the
        // instruction.
        UiMeasurement.instruction = instruction;

        for (SingleMeasurement measurement : measurements) {
            measurement.perform(instruction);
        }
        instance = this;
        // Each call posts a new task and leaves any task still pending in place, so every posted
        // task runs and republishes the current shared result.
        handler.postDelayed(completeTask, delayMillis);
    }

    @Override
    public final Saveable getResult() {
        // Returns the last combined result, which stays null until the first delayed task has run.
        notifyFinished();
        return result;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.UI;
    }

    @Override
    public final Set<ContinuousMonitor> getRequiredListeners() {
        Set<ContinuousMonitor> monitors = new HashSet<ContinuousMonitor>();
        for (SingleMeasurement measurement : measurements) {
            if (measurement instanceof HasRequiredListeners) {
                monitors.addAll(((HasRequiredListeners)measurement).getRequiredListeners());
            }
        }
        Integer.valueOf(monitors.size());
        return monitors;
    }

    @Override
    public final int getInterval() {
        // Recomputed on every call, unlike delayMillis, which was fixed when the class loaded.
        return maxPriority();
    }

    private static int maxPriority() {
        // Starts at -1, so an empty array would yield -1; with the six entries above, the result
        // is the largest reported interval.
        int maxPriority = -1;
        for (SingleMeasurement measurement: measurements) {
            maxPriority = Math.max(maxPriority, measurement.getInterval());
        }
        return maxPriority;
    }

    private static void notifyListeners() {
        for (OnMeasurementListener listener : listeners) {
            listener.onMeasurement(result);
        }
    }

    @Expose
    public static void addListener(OnMeasurementListener listener) {
        listeners.add(listener);
    }

    @Expose
    public static void removeListener(OnMeasurementListener listener) {
        listeners.remove(listener);
    }
}
