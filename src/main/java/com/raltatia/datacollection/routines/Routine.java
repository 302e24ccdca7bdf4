/*
 * Describes one routine: a name, a version, whether its results are saved, a schedule and the
 * sessions that interrupt it. Builder fills a single Routine in place and build returns that same
 * object, so later builder calls still change it. The three schedule setters all funnel into one
 * private set, so the last one called wins. The measurement is reduced to its class, and
 * getMeasurement turns the class back into an instance.
 */
package com.raltatia.datacollection.routines;

import com.raltatia.datacollection.interrupters.Session;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Measurement;
import com.raltatia.datacollection.schedules.Schedule;
import com.raltatia.datacollection.schedules.ScheduleByEvent;
import com.raltatia.datacollection.schedules.ScheduleBySession;
import com.raltatia.datacollection.schedules.SchedulePeriodic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named measurement with its schedule and the sessions that interrupt it. It travels to the
 * RoutineManager service in an intent, so it keeps the measurement's class, not the measurement.
 */
public class Routine implements Serializable {
    String name;
    int version;
    /**
     * Defaults to saving; the Builder offers no way to change it.
     */
    boolean save = true;
    Schedule schedule;
    /**
     * Interrupters accumulate in call order, and adding the same session twice lists it twice.
     */
    final List<Session> interrupters = new ArrayList<>();
    private MeasurementManager.MeasurementClass measurementClass;

    public static Builder getBuilder() {
        return new Builder();
    }

    /**
     * The measurement instance of the class; for a class without one (EMPTY), the class itself.
     */
    Measurement getMeasurement() {
        Measurement measurement = measurementClass.getMeasurement();
        // Returning the constant itself compiles only because MeasurementClass implements
        // Measurement, so the caller always gets a Measurement.
        return measurement != null ? measurement : measurementClass;
    }

    public static class Builder {
        private final Routine routine = new Routine();

        public Builder setName(String name) {
            routine.name = name;
            return this;
        }

        public Builder setVersion(int version) {
            routine.version = version;
            return this;
        }

        private Builder set(Measurement measurement, Schedule schedule) {
            // Only the class is kept, so no state of the passed instance travels with the routine.
            routine.measurementClass = measurement.getMeasurementClass();
            routine.schedule = schedule;
            return this;
        }

        /**
         * The three public setters differ only in which Schedule subclass they accept and behave
         * identically, e.g. setPeriodicMeasurement(m, periodic) followed by
         * setMeasurementSchedule(m, byEvent) leaves the by-event schedule.
         */
        public Builder setPeriodicMeasurement(Measurement measurement, SchedulePeriodic schedule) {
            return set(measurement, schedule);
        }

        public Builder setSessionMeasurementSchedule(Measurement measurement, ScheduleBySession schedule) {
            return set(measurement, schedule);
        }

        public Builder setMeasurementSchedule(Measurement measurement, ScheduleByEvent schedule) {
            return set(measurement, schedule);
        }

        public Builder addInterrupter(Session session) {
            routine.interrupters.add(session);
            return this;
        }

        public Routine build() {
            return routine;
        }
    }
}
