/*
 * Starts a core measurement (per SIM on Android N and later), a public IP lookup and a location
 * fix, then runs a speed test. When the test completes and the instruction asks for saving, one
 * CoreSpeedMeasurementResult row per SIM result is written to the "speed" table, then listeners
 * are notified and an immediate send may start. A static running flag, shared by all instances,
 * blocks overlapping tests unless the request is manual.
 */
package com.raltatia.datacollection.measurements;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;

import com.raltatia.datacollection.annotations.Expose;
import com.raltatia.datacollection.configurations.ConfigurationManager;
import com.raltatia.datacollection.measurements.base.LocationMeasurement;
import com.raltatia.datacollection.measurements.base.LocationMeasurementResult;
import com.raltatia.datacollection.measurements.base.PublicIpMeasurement;
import com.raltatia.datacollection.measurements.continuous.ContinuousMonitor;
import com.raltatia.datacollection.measurements.invariable.SemiVariable;
import com.raltatia.datacollection.measurements.speedtest.SpeedMeasurement;
import com.raltatia.datacollection.measurements.speedtest.TestCompletionListener;
import com.raltatia.datacollection.measurements.templates.HasDbTable;
import com.raltatia.datacollection.measurements.templates.HasRequiredListeners;
import com.raltatia.datacollection.measurements.templates.MeasurementDb;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;
import com.raltatia.datacollection.sending.SendSingleDb;
import com.raltatia.datacollection.sending.SendingConfig;
import com.raltatia.datacollection.utils.Database;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@Expose
public class CoreSpeedMeasurement extends AbstractFinishListenable implements HasDbTable,
        HasRequiredListeners,
        SingleMeasurement {
  private static final String TAG = CoreSpeedMeasurement.class.getSimpleName();
  String query = "select * from speed order by _id desc limit 3000";

  private CoreMeasurement measurement;
  private SpeedMeasurement speedMeasurement;
  private PublicIpMeasurement publicIpMeasurement;
  private LocationMeasurement locationMeasurement;
  private CoreSpeedMeasurementResult result;
  /**
   * Set in perform and cleared only by the speed test completion callback.
   */
  private static boolean running = false;

  private List<TestCompletionListener> listeners = new CopyOnWriteArrayList<>();

  @Override
  public final Set<ContinuousMonitor> getRequiredListeners() {
    return new CoreMeasurement().getRequiredListeners();
  }

  @Override
  public final Saveable getResult() {
    // Null until a saved test completes. After that it holds the result built for the last SIM in
    // the loop.
    return result;
  }

  @Override
  @Expose
  public void perform(final MeasurementInstruction instruction) {
    // A running test is only interrupted by a manual request
    if (running) {
      // A manual request stops the current test and starts a new one. Any other request returns at
      // once without signalling finish.
      if (instruction.name.equals("manual")) {
        SpeedMeasurement.stop();
      } else {
        return;
      }
    }
    // The sub-measurements below receive a copy with saving turned off, so they store nothing
    // themselves.
    running = true;

    MeasurementInstruction coreInstruction = new MeasurementInstruction(instruction);

    coreInstruction.save = false;
    measurement = new CoreMeasurement();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      measurement.performForSims(coreInstruction, null);
    } else {
      measurement.perform(coreInstruction);
    }

    publicIpMeasurement = new PublicIpMeasurement();
    publicIpMeasurement.perform(coreInstruction);

    locationMeasurement = new LocationMeasurement();
    locationMeasurement.perform(coreInstruction);

    instruction.instructionId = System.currentTimeMillis();

    // The speed test gets the caller's original instruction, not the copy.
    speedMeasurement = new SpeedMeasurement(ConfigurationManager.getSpeedTestConfig(), instruction.uiListener);
    speedMeasurement.completionListeners.add(new TestCompletionListener() {
      @Override
      public void onTestComplete() {
        // Cleared first, so a new perform can start even if saving below throws.
        running = false;
        if (instruction.save) {
          // One row per SIM result. With no SIM results, nothing is inserted, but listeners are
          // still notified.
          for (Saveable s : measurement.getSimResults().values()) {
            GenericMeasurementResult result = (GenericMeasurementResult) s;
            result.setName(instruction.name);
            LocationMeasurementResult r = (LocationMeasurementResult) locationMeasurement.getResult();
            // A latitude of exactly 0.0 counts as no fix, so the location is attached only when it
            // is non-null with a nonzero latitude.
            if (r.location != null && r.location.getLatitude() != 0.0) {
              result.putSubResult(LocationMeasurementResult.class, r);
            }
            // The builder keys sub-results by class, so each kind appears once per row.
            CoreSpeedMeasurementResult.Builder coreSpeedBuilder =
                    CoreSpeedMeasurementResult.builder()
                            .addSubResult(speedMeasurement.getResult()).addSubResult(result)
                            .addSubResult(publicIpMeasurement.getResult());
            // This is overwritten on each pass, so only the last SIM's result stays in the field.
            CoreSpeedMeasurement.this.result = new CoreSpeedMeasurementResult(coreSpeedBuilder);
            CoreSpeedDatabase.getInstance();
            ContentValues cv =
                    CoreSpeedMeasurement.this.result.toContentValues(
                            SemiVariable.putFields(new ContentValues()));
            CoreSpeedDatabase.database.insert(getTableName(), null, cv);
          }
          // Listeners run only on the save path. Finish, below, always runs.
          notifyListeners();
          if (SendingConfig.getInstance().isCoreXMeasurement(MeasurementManager.MeasurementClass.CORE_X_SPEED)) {
            new SendSingleDb.SendSingleDbTask(MeasurementManager.MeasurementClass.CORE_X_SPEED,
                    CoreSpeedMeasurement.this, (MeasurementDb) CoreSpeedDatabase.getInstance(),
                    SendSingleDb.SendSchedule.IMMEDIATE).execute();
          }
        }
        CoreSpeedMeasurement.this.notifyFinished();
      }
    });
    // Started last, after the completion callback is registered.
    speedMeasurement.perform(instruction);
  }

  @Override
  public final int getInterval() {
    // The interval is at least 20000: a core interval of 5000 gives 20000, and 30000 stays 30000.
    return Math.max(measurement.getInterval(), 20000);
  }

  @Override
  public final MeasurementManager.MeasurementClass getMeasurementClass() {
    return MeasurementManager.MeasurementClass.CORE_X_SPEED;
  }

  @Override
  public final Database getDb() {
    return CoreSpeedDatabase.getInstance();
  }

  @Override
  public final String getTableName() {
    return "speed";
  }

  @Override
  public final Cursor getCursor() {
    return CoreSpeedDatabase.getInstance().getDatabase().rawQuery(query, null);
  }

  @Override
  public final void deleteRange(int min, int max) {
    DbUtils.execSql(CoreSpeedDatabase.getInstance().getDatabase(),
            "delete from " + "speed" + " where _id>=" + min
                    + " AND _id<=" + max);
    DbUtils.afterRowsDeleted(CoreSpeedDatabase.getInstance(), "speed");
  }

  public final void notifyListeners() {
    for (TestCompletionListener lst : listeners) {
      lst.onTestComplete();
    }
  }

}
