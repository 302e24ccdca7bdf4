/*
 * Ties each measurement kind to an implementation class through the MeasurementClass constants.
 * Each constant lazily creates one instance of its class and forwards the Measurement, session and
 * finish-listener calls to it. startMeasurement runs an instruction's measurement on a new thread
 * with its own Looper; that looper ends when the measurement reports finish or when
 * stopMeasurement quits it. runningLoopers links each running measurement to its looper so another
 * thread can find and stop it. EMPTY and DAILY have no implementation class and never create an
 * instance.
 */
package com.raltatia.datacollection.measurements;

import android.os.Looper;

import com.raltatia.datacollection.annotations.Expose;
import com.raltatia.datacollection.measurements.base.AppDataUsageMeasurement;
import com.raltatia.datacollection.measurements.base.BatteryMeasurement;
import com.raltatia.datacollection.measurements.base.CallInOutMeasurement;
import com.raltatia.datacollection.measurements.base.CallParametersMeasurement;
import com.raltatia.datacollection.measurements.base.CellInfoMeasurement;
import com.raltatia.datacollection.measurements.base.CellScanMeasurement;
import com.raltatia.datacollection.measurements.base.CurrentWifiMeasurement;
import com.raltatia.datacollection.measurements.base.DataUsageMeasurement;
import com.raltatia.datacollection.measurements.base.DeviceOnOffMeasurement;
import com.raltatia.datacollection.measurements.base.HasRecentLocationMeasurement;
import com.raltatia.datacollection.measurements.base.HumidityMeasurement;
import com.raltatia.datacollection.measurements.base.LightMeasurement;
import com.raltatia.datacollection.measurements.base.LocationMeasurement;
import com.raltatia.datacollection.measurements.base.PermissionMeasurement;
import com.raltatia.datacollection.measurements.base.PowerConnectedMeasurement;
import com.raltatia.datacollection.measurements.base.PressureMeasurement;
import com.raltatia.datacollection.measurements.base.ProximityMeasurement;
import com.raltatia.datacollection.measurements.base.PublicIpMeasurement;
import com.raltatia.datacollection.measurements.base.ScreenMeasurement;
import com.raltatia.datacollection.measurements.base.ServiceStateMeasurement;
import com.raltatia.datacollection.measurements.base.SignalStrengthMeasurement;
import com.raltatia.datacollection.measurements.base.SignificantMotionMeasurementStrategy;
import com.raltatia.datacollection.measurements.base.StepOccurredMeasurementStrat;
import com.raltatia.datacollection.measurements.base.TemperatureMeasurement;
import com.raltatia.datacollection.measurements.base.TimeMeasurement;
import com.raltatia.datacollection.measurements.base.WifiConnectedMeasurement;
import com.raltatia.datacollection.measurements.base.WifiOnOffMeasurement;
import com.raltatia.datacollection.measurements.base.WifiScanMeasurement;
import com.raltatia.datacollection.measurements.speedtest.SpeedMeasurement;
import com.raltatia.datacollection.measurements.templates.Measurement;
import com.raltatia.datacollection.measurements.templates.MultiSimMeasurement;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SessionMeasurement;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;

/**
 * The MeasurementManager handles the execution of measurements.
 */
public class MeasurementManager {

  /**
   * Start or end point of a session measurement, with its abbreviation
   */
  public enum SessionPoint {
    START("_a"), END("_b");

    public final String abbrev;

    SessionPoint(String abbrev) {
      this.abbrev = abbrev;
    }
  }

  /**
   * A class of measurement has a unique identifier and an instance of that measurement.
   */
  @Expose
  public enum MeasurementClass implements FinishListenable, Measurement, SessionMeasurement, SingleMeasurement {
    /**
     * With a null class, ensureMeasurement returns early, so measurement and finishListenable stay
     * null for this constant.
     */
    @Expose EMPTY(null),

    CORE            (CoreMeasurement.class),
    CORE_SESSION    (CoreMeasurementSession.class),
    CORE_X_REPORT   (CoreReportMeasurement.class),
    CORE_X_WIFISCAN (CoreWifiScanMeasurement.class),
    CORE_X_SPEED    (CoreSpeedMeasurement.class),
    CALL_IN_OUT                 (CallInOutMeasurement.class),
    DAILY                       (null),
    TIME                        (TimeMeasurement.class),
    DATA_USAGE                  (DataUsageMeasurement.class),
    APP_DATA_USAGE              (AppDataUsageMeasurement.class),
    SIGNAL_STRENGTH             (SignalStrengthMeasurement.class),
    CURRENT_CELL_LOC            (CellInfoMeasurement.class),
    CURRENT_WIFI                (CurrentWifiMeasurement.class),
    PRESSURE                    (PressureMeasurement.class),
    LIGHT                       (LightMeasurement.class),
    SIGNIFICANT_MOTION          (SignificantMotionMeasurementStrategy.class),
    STEP_OCCURRED               (StepOccurredMeasurementStrat.class),
    SCREEN_ON_OFF               (ScreenMeasurement.class),
    LOCATION                    (LocationMeasurement.class),
    UI                          (UiMeasurement.class),
    WIFI_ON_OFF                 (WifiOnOffMeasurement.class),
    WIFI_CONNECTED              (WifiConnectedMeasurement.class),
    WIFI_SCAN                   (WifiScanMeasurement.class),
    SERVICE_STATE               (ServiceStateMeasurement.class),
    CALL_PARAMETERS             (CallParametersMeasurement.class),
    HUMIDITY                    (HumidityMeasurement.class),
    PERMISSION_MEASUREMENT      (PermissionMeasurement.class),
    TEMPERATURE                 (TemperatureMeasurement.class),
    BATTERY                     (BatteryMeasurement.class),
    @Expose SPEED               (SpeedMeasurement.class),
    DEVICE_ON_OFF               (DeviceOnOffMeasurement.class),
    CHECK_HAS_RECENT_LOCATION   (HasRecentLocationMeasurement.class),
    /**
     * Shares its class with BATTERY, but each constant holds its own field and so creates a
     * separate instance.
     */
    CHECK_BATTERY_LEVEL         (BatteryMeasurement.class),
    POWER_ON_OFF                (PowerConnectedMeasurement.class),
    CELL_SCAN                   (CellScanMeasurement.class),
    PUBLIC_IP                   (PublicIpMeasurement.class),
    PROXIMITY                   (ProximityMeasurement.class);

    public final Class<? extends Measurement> measurementClass;

    /**
     * Returns the constant itself, since the enum acts as a Measurement.
     */
    @Override
    public final MeasurementClass getMeasurementClass () {
      return this;
    }

    /**
     * One instance per constant, created on first use and then shared by every instruction that
     * names this constant for as long as the enum is loaded.
     */
    Measurement measurement;
    FinishListenable finishListenable;

    MeasurementClass(Class<? extends Measurement> measurementClass) {
      this.measurementClass = measurementClass;
    }

    /**
     * Singleton instantiation of measurement
     * @return always true
     */
    private boolean ensureMeasurement() {
      if (this == EMPTY || this == DAILY) {
        return true;
      }

      try {
        if (measurement == null) {
          Object[] constructParams = new Object[] {
                  "measurementType ", measurementClass
          };

          measurement = measurementClass.newInstance();
          finishListenable = (FinishListenable) measurement;
        }
      } catch (InstantiationException e) {
        throw new IllegalStateException("Could not retrieve measurement");
      } catch (IllegalAccessException e) {
        throw new IllegalStateException("Have you made the constructor for this measurement private?");
      }

      return true;
    }

    @Expose
    public final Measurement getMeasurement() {
      ensureMeasurement();
      return measurement;
    }

    @Override
    public final void perform(MeasurementInstruction instruction) {
      // EMPTY and DAILY are no-ops.
      if (this != EMPTY && this != DAILY) {
        ensureMeasurement();
        measurement.perform(instruction);
      }
    }

    @Override
    public final int getVersion() {
      ensureMeasurement();
      return measurement.getVersion();
    }

    /**
     * Builds the measurement first; constants without a measurement report finish at once.
     */
    @Override
    public final void addFinishListener(OnFinishListener onFinishListener) {
      ensureMeasurement();
      if (finishListenable == null) {
        onFinishListener.onFinish();
        return;
      }
      finishListenable.addFinishListener(onFinishListener);
    }

    @Override
    public final void removeOnFinishListener(OnFinishListener onFinishListener) {
      if (finishListenable != null) {
        finishListenable.removeOnFinishListener(onFinishListener);
      }
    }

    @Override
    public final void startSession(MeasurementInstruction instruction) {
      ensureMeasurement();
      ((SessionMeasurement) measurement).startSession(instruction);
    }

    @Override
    public final Saveable getResult() {
      Saveable returnedSaveable;
      if (measurement instanceof SessionMeasurement) {
        returnedSaveable = ((SessionMeasurement) measurement).getResult();
      } else if (measurement instanceof SingleMeasurement) {
        returnedSaveable = ((SingleMeasurement) measurement).getResult();
      } else {
        throw new IllegalStateException(
                "We've tried to receive a single result for something that does not have one " +
                        "(perhaps it is a ScanMeasurement)");
      }

      return returnedSaveable;
    }

    @Override
    public final int getInterval() {
      ensureMeasurement();
      return measurement instanceof SingleMeasurement ? ((SingleMeasurement) measurement).getInterval() : 0;
    }
  }

  /**
   * The loopers of the measurements that are running, to stop them.
   */
  private static final java.util.Map<Measurement, Looper> runningLoopers = new java.util.concurrent.ConcurrentHashMap<>();

  /**
   * Stops a running measurement (of a routine that was interrupted): its thread ends without
   * waiting for its result.
   */
  public static void stopMeasurement(MeasurementInstruction instruction) {
    // Removing the entry before quitting means the looper is quit at most once here. The finish
    // listener is not invoked on this path, so it stays registered on the measurement.
    Looper looper = instruction.measurement == null ? null : runningLoopers.remove(instruction.measurement);
    if (looper != null) {
      looper.quit();
    }
  }

  /**
   * Performs the measurement of the instruction on a new looper thread
   * @param instruction Instruction
   */
  public final void startMeasurement(final MeasurementInstruction instruction) {

    // An instruction with no measurement starts no thread.
    if (instruction.measurement == null) {
      return;
    }
    Runnable measurementRunnable = new Runnable() {
      @Override
      public void run() {
        // Looper.prepare must run before myLooper, which otherwise returns null on a new thread.
        Looper.prepare();
        instruction.measurement.getMeasurementClass();
        final Measurement measurement = instruction.measurement;
        // The finish listener is attached before the measurement starts, so a finish signalled
        // synchronously inside perform also quits the looper.
        final Looper looper = Looper.myLooper();
        runningLoopers.put(measurement, looper);
        ((FinishListenable) measurement).addFinishListener(new OnFinishListener() {
          @Override
          public final void onFinish() {
            if (looper != Looper.getMainLooper()) {
              looper.quit();
            }
            ((FinishListenable) measurement).removeOnFinishListener(this);
            runningLoopers.remove(measurement);
          }
        });
        // Multi-SIM measurements go through performForSims with a null second argument; all others
        // use plain perform.
        if (MultiSimMeasurement.class.isAssignableFrom(measurement.getClass()))
          ((MultiSimMeasurement) measurement).performForSims(instruction, null);
        else
          measurement.perform(instruction);
        // Blocks this thread and runs anything the measurement posts to its looper until onFinish
        // or stopMeasurement quits it.
        Looper.loop();
      }
    };

    Thread measurementThread = new Thread(measurementRunnable);
    measurementThread.setName("MEASUREMENT_THREAD");
    measurementThread.start();
  }

  /**
   * Starts a measurement which has a start and stop point
   * @param instruction Instruction
   */
  public static void performSession(MeasurementInstruction instruction) {
    ((SessionMeasurement) instruction.measurement).startSession(instruction);
  }
}
