/*
 * Describes one measurement run: a name, the measurement to run, whether to save, an id, an
 * optional session start or end point, and a UI listener. An instruction is built either from the
 * name of a MeasurementClass constant, resolved with the enum's valueOf, or by copying another
 * instruction field by field. A single shared "empty" instance wraps the EMPTY constant.
 */
package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.annotations.Expose;
import com.raltatia.datacollection.measurements.speedtest.TestUIListener;
import com.raltatia.datacollection.measurements.templates.Measurement;

/**
 * An instruction is a task for a measurement, used in determining the behaviour of the
 * measurement during execution
 */
@Expose
public class MeasurementInstruction {

  public String name;
  private static MeasurementInstruction instance;

  public Measurement measurement;
  public boolean save = true;
  public long instructionId = -1;
  TestUIListener uiListener;
  boolean hasSession;
  MeasurementManager.SessionPoint sessionPoint;

  /**
   * Assigns every field from the source, so both instructions refer to the same measurement and
   * listener objects.
   */
  public MeasurementInstruction(MeasurementInstruction inst) {
    this.name = inst.name;
    this.measurement = inst.measurement;
    this.hasSession = inst.hasSession;
    this.save = inst.save;
    this.instructionId = inst.instructionId;
    this.sessionPoint = inst.sessionPoint;
    this.uiListener = inst.uiListener;
  }

  /**
   * Always passes false for save.
   */
  private MeasurementInstruction(String name, Measurement measurement, String sessionPoint) {
    init(name, measurement, sessionPoint, false);
  }

  public MeasurementInstruction(String name, String measurementClass, String sessionPoint, boolean save) {
    // valueOf throws IllegalArgumentException for a name that matches no constant.
    Measurement measurement = MeasurementManager.MeasurementClass.valueOf(measurementClass).getMeasurement();
    init(name, measurement, sessionPoint, save);
  }

  @Expose
  public void setUiListener(TestUIListener uiListener) {
    this.uiListener = uiListener;
  }

  private void init(String name, Measurement measurement, String sessionPoint, boolean save) {
    // "1" selects START, and any other non-empty string selects END. A null or empty value leaves
    // hasSession false and sessionPoint null.
    if (sessionPoint != null && !sessionPoint.equals("")) {
      this.hasSession = true;
      this.sessionPoint = sessionPoint.equals("1") ? MeasurementManager.SessionPoint.START : MeasurementManager.SessionPoint.END;
    }
    this.name = name;
    this.measurement = measurement;
    this.save = save;
  }

  /**
   * Created on the first call and returned on every later call. It has no session and save is
   * false.
   */
  public static MeasurementInstruction getEmptyInstance() {
    if (instance == null) {
      instance = new MeasurementInstruction(
              "empty",
              MeasurementManager.MeasurementClass.EMPTY,
              ""
      );
    }

    return instance;
  }
}
