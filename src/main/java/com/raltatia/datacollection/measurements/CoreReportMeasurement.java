/*
 * Runs a CoreMeasurement that does not save on its own. When it finishes and the caller's
 * instruction asks for saving, its result is combined into a CoreReportMeasurementResult, written
 * as one row of the "reports" table, and optionally sent at once. The same class gives the sending
 * code its table: getCursor reads the newest rows and deleteRange removes an inclusive _id range.
 */
package com.raltatia.datacollection.measurements;

import android.content.ContentValues;
import android.database.Cursor;

import com.raltatia.datacollection.annotations.Expose;
import com.raltatia.datacollection.measurements.base.ReportMeasurementResult;
import com.raltatia.datacollection.measurements.continuous.ContinuousMonitor;
import com.raltatia.datacollection.measurements.invariable.SemiVariable;
import com.raltatia.datacollection.measurements.templates.HasDbTable;
import com.raltatia.datacollection.measurements.templates.HasRequiredListeners;
import com.raltatia.datacollection.measurements.templates.MeasurementDb;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;
import com.raltatia.datacollection.sending.SendSingleDb;
import com.raltatia.datacollection.sending.SendingConfig;
import com.raltatia.datacollection.utils.Database;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.Set;

public class CoreReportMeasurement extends AbstractFinishListenable implements HasDbTable,
        HasRequiredListeners,SingleMeasurement {
  private static final String TAG = CoreReportMeasurement.class.getSimpleName();
  /**
   * Newest rows first, capped at 3000.
   */
  String query = "select * from reports order by _id desc limit 3000";
  private CoreMeasurement measurement;
  private ReportMeasurementResult result;

  @Override
  public final Set<ContinuousMonitor> getRequiredListeners() {
    // A throwaway CoreMeasurement is created only to report which monitors it needs.
    return new CoreMeasurement().getRequiredListeners();
  }

  @Override
  public final Saveable getResult() {
    // Valid only after perform, because perform assigns measurement.
    return measurement.getResult();
  }

  @Override
  @Expose
  public void perform(final MeasurementInstruction instruction) {
    // The inner measurement works on a copy whose save flag is cleared. Storing the row is decided
    // here from the caller's own save flag.
    MeasurementInstruction coreInstruction = new MeasurementInstruction(instruction);

    coreInstruction.save = false;
    measurement = new CoreMeasurement();
    measurement.perform(coreInstruction);

    instruction.instructionId = System.currentTimeMillis();
    measurement.addFinishListener(new OnFinishListener() {
      @Override
      public void onFinish() {
        if (instruction.save) {
          CoreReportMeasurementResult.Builder reportBuilder = CoreReportMeasurementResult.builder()
            .addSubResult(result)
            .addSubResult(measurement.getResult());
          CoreReportMeasurementResult coreReportResult = new CoreReportMeasurementResult(reportBuilder);
          // Makes sure the static database field is open before it is accessed directly below.
          CoreReportDatabase.getInstance();
          ContentValues cv =
                  coreReportResult.toContentValues(
                          SemiVariable.putFields(new ContentValues()));
          CoreReportDatabase.database.insert("reports", null, cv);
          // The immediate send task starts only when the sending configuration lists this
          // measurement class.
          if (SendingConfig.getInstance().isCoreXMeasurement(MeasurementManager.MeasurementClass.CORE_X_REPORT)) {
            new SendSingleDb.SendSingleDbTask(MeasurementManager.MeasurementClass.CORE_X_REPORT,
                    CoreReportMeasurement.this, (MeasurementDb) CoreReportDatabase.getInstance(),
                    SendSingleDb.SendSchedule.IMMEDIATE).execute();
          }
        }
        // Finish is signalled whether or not a row was saved.
        CoreReportMeasurement.this.notifyFinished();
      }
    });
  }

  @Override
  public final int getInterval() {
    return measurement.getInterval();
  }

  @Override
  public final MeasurementManager.MeasurementClass getMeasurementClass() {
    return MeasurementManager.MeasurementClass.CORE_X_REPORT;
  }

  @Override
  public final Database getDb() {
    return CoreReportDatabase.getInstance();
  }

  @Override
  public final String getTableName() {
    return "reports";
  }

  @Override
  public final Cursor getCursor() {
    return CoreReportDatabase.getInstance().getDatabase().rawQuery(query, null);
  }

  @Override
  public final void deleteRange(int min, int max) {
    // Both bounds are inclusive: min 5 and max 9 delete the rows with _id 5 through 9.
    DbUtils.execSql(CoreReportDatabase.getInstance().getDatabase(),
            "delete from " + "reports" + " where _id>=" + min
                    + " AND _id<=" + max);
  }
}
