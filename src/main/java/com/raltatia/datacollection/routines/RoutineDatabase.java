/*
 * Stores each scheduled routine as a set of rows in one SQLite table named routines, and answers
 * the lookups the scheduler needs for each event. saveRoutine expands a routine's schedule,
 * waiting events and interrupter sessions into rows that differ in their EVENT, SCHEDULE,
 * MEASUREMENT and flag columns, and the query methods select those rows back as measurement or
 * monitor instructions. Flag columns carry run-time state: setWaiting toggles IS_WAITING,
 * updateInterrupted toggles INTERRUPTED and updateLastRun stamps LAST_RUN, and most queries filter
 * on these. Every static method reads the static database field, so getInstance must have been
 * called once before any of them.
 */
package com.raltatia.datacollection.routines;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.interrupters.Session;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.invariable.Installation;
import com.raltatia.datacollection.measurements.templates.HasRequiredListeners;
import com.raltatia.datacollection.measurements.templates.Measurement;
import com.raltatia.datacollection.schedules.MonitorInstruction;
import com.raltatia.datacollection.schedules.PeriodicMonitorInstruction;
import com.raltatia.datacollection.schedules.Schedule;
import com.raltatia.datacollection.schedules.ScheduleByEvent;
import com.raltatia.datacollection.schedules.ScheduleBySession;
import com.raltatia.datacollection.schedules.ScheduleManager.Event;
import com.raltatia.datacollection.schedules.SchedulePeriodic;
import com.raltatia.datacollection.schedules.periodic.AlarmDatabase;
import com.raltatia.datacollection.utils.Database;
import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.DbUtils;
import com.raltatia.datacollection.utils.DbUtils.AddSuffixes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RoutineDatabase implements Database {

	/**
	 * Assigned by the constructor, so it exists only once the first instance has been built.
	 */
	private static DatabaseHelper helper;
	/**
	 * Shared connection used by every static method here; it stays null until getInstance opens
	 * it.
	 */
	static SQLiteDatabase database;
	private static RoutineDatabase instance;

	private RoutineDatabase() {
		helper = new DatabaseHelper(RaltaTiaNdcSdk.applicationContext);
	}

	/**
	 * Builds the instance before opening the database, because the constructor is what creates the
	 * helper that getWritableDatabase is called on.
	 */
	public static RoutineDatabase getInstance() {
		if (database == null || instance == null) {
			synchronized (RoutineDatabase.class) {
				if (instance == null) {
					instance = new RoutineDatabase();
				}
				if (database == null) {
					database = helper.getWritableDatabase();
				}
			}
		}
		return instance;
	}

	@Override
	public final SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * Quotes a value as an SQL string literal, escaping embedded quotes.
	 */
	private static String quote(String value) {
		// String.valueOf turns a null name into the text null, so a null name matches rows named
		// null rather than failing. Example: O'Hare becomes 'O''Hare'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Column definitions: the constant name is the column name and the number is the schema
	 * version that added the column, so renaming a constant renames its column.
	 */
	public enum Field implements DbField {
		NAME(String.class, 4000),
		VERSION(Integer.class, 4000),
		EVENT(String.class, 4000),
		PDC_DELAY(Integer.class, 4000),
		PDC_PERIOD(Integer.class, 4000),
		PDC_WAKE(Integer.class, 4000),
		SESSION(Integer.class, 4000),
		SCHEDULE(String.class, 4000),
		INTERRUPTER(Integer.class, 4000),
		IS_WAITING(Integer.class, 4024),
		MEASUREMENT(String.class, 4000),
		SAVE(Boolean.class, 4023),
		LISTENER_REQD(Integer.class, 4002),
		INTERRUPTED(Integer.class, 4000),
		LAST_RUN(Integer.class, 4025);

		final int databaseVersion;
		final Class fieldType;

		Field(Class fieldType, int databaseVersion) {
			this.fieldType = fieldType;
			this.databaseVersion = databaseVersion;
		}

		@Override
		public final String getColumnName() {
			return this.name();
		}

		@Override
		public final Class getType() {
			return fieldType;
		}

		@Override
		public final int getVersion() {
			return databaseVersion;
		}

		/**
		 * Hands the version range and every Field to DbUtils; onUpgrade runs the returned
		 * statements in order.
		 */
		public static List<String> getUpgradeStatements(int newVersion,
				int oldVersion, String tableName) {
			return DbUtils.getColumnNames(newVersion, oldVersion, tableName, values(),
					AddSuffixes.NO_SESSION_SUFFIXES);
		}
	}

	/**
	 * Deletes all rows under the routine's name first, so saving a routine again replaces it
	 * rather than adding to it. NAME, VERSION and SAVE are copied into every row inserted here.
	 * The commit happens only once setTransactionSuccessful has run, so a partial expansion is not
	 * kept.
	 */
	static void saveRoutine(Routine routine) {
		database.beginTransaction();
		DbUtils.execSql(RoutineDatabase.database,
				"delete from routines where " + Field.NAME + " = "
						+ quote(routine.name) + ";");

		ContentValues values = new ContentValues();

		values.put(Field.NAME.name(), routine.name);
		values.put(Field.VERSION.name(), routine.version);
		values.put(Field.SAVE.name(), routine.save);

		Schedule schedule = routine.schedule;
		// An event schedule yields two rows per event: a monitor row under REFRESH_BASE_ROUTINES
		// naming the event in SCHEDULE, and a measurement row under the event itself. Example:
		// events A and B give four rows.
		if (schedule instanceof ScheduleByEvent) {
			for (Event event : ((ScheduleByEvent) routine.schedule).events) {
				ContentValues schedules = new ContentValues(values);
				schedules.put(Field.EVENT.name(), Event.REFRESH_BASE_ROUTINES.name());
				schedules.put(Field.SCHEDULE.name(), event.name());
				database.insert("routines", null, schedules);

				ContentValues measurements = new ContentValues(values);
				measurements.put(Field.EVENT.name(), event.name());
				measurements.put(Field.MEASUREMENT.name(), routine.getMeasurement().getMeasurementClass().name());
				// LISTENER_REQD is 1 only when the measurement object implements
				// HasRequiredListeners; getListenerMeasurements reads only such rows.
				measurements.put(Field.LISTENER_REQD.name(), routine.getMeasurement() instanceof HasRequiredListeners ? 1 : 0);
				database.insert("routines", null, measurements);
			}
		} else if (schedule instanceof SchedulePeriodic) {
			// The schedule row is the only row of a periodic routine that gets PDC_DELAY and
			// PDC_PERIOD, which is what updatePeriodic, getPeriodicEvents and onUpgrade select it
			// by.
			ContentValues schedules = new ContentValues(values);
			schedules.put(Field.EVENT.name(), ((SchedulePeriodic) schedule).startEvent.name());
			schedules.put(Field.SCHEDULE.name(), Event.PERIODIC.name());
			schedules.put(Field.PDC_DELAY.name(), ((SchedulePeriodic) schedule).delay);
			schedules.put(Field.PDC_PERIOD.name(), ((SchedulePeriodic) schedule).period);
			schedules.put(Field.PDC_WAKE.name(), "");
			database.insert("routines", null, schedules);

			// Waiting-event rows start with IS_WAITING 0; any non-null IS_WAITING marks a row as a
			// waiting row for the queries that test it with >=0.
			for (Event event : ((SchedulePeriodic) schedule).waitingEvents) {
				ContentValues waitingEvents = new ContentValues(values);
				waitingEvents.put(Field.EVENT.name(), event.name());
				waitingEvents.put(Field.IS_WAITING.name(), 0);
				database.insert("routines", null, waitingEvents);
			}

			// The periodic measurement row is stored under EVENT PERIODIC, which
			// getMeasurementInstructions skips; it is read by name through
			// getPeriodicMeasurements.
			ContentValues measurements = new ContentValues(values);
			measurements.put(Field.EVENT.name(), Event.PERIODIC.name());
			measurements.put(Field.MEASUREMENT.name(), routine.getMeasurement().getMeasurementClass().name());
			measurements.put(Field.LISTENER_REQD.name(), routine.getMeasurement() instanceof HasRequiredListeners ? 1 : 0);
			database.insert("routines", null, measurements);
		} else if (schedule instanceof ScheduleBySession) {
			insertSessionRoutines(((ScheduleBySession) schedule).session, Field.SESSION, values, routine.getMeasurement());
		}

		// Interrupter sessions go in with a null measurement, so they add only start, stop and
		// monitor rows flagged in INTERRUPTER.
		for (Session session : routine.interrupters) {
			insertSessionRoutines(session, Field.INTERRUPTER, values, null);
		}

		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Only rows with PDC_PERIOD above 0 are updated, which is the routine's periodic schedule row;
	 * if the stored period is 0 or null, no row changes. A routine without a periodic schedule
	 * leaves the table untouched.
	 */
	static void updatePeriodic(Routine routine) {
		if (routine.schedule instanceof SchedulePeriodic) {
			ContentValues values = new ContentValues(2);
			values.put(Field.PDC_DELAY.name(), ((SchedulePeriodic) routine.schedule).delay);
			values.put(Field.PDC_PERIOD.name(), ((SchedulePeriodic) routine.schedule).period);
			RoutineDatabase.database.update("routines", values,
					Field.NAME.name() + "=" + quote(routine.name) + " AND " + Field.PDC_PERIOD + ">0",
					null);
		} else {
			final Object[] fargs = new Object[1];
			fargs[0] = "We're trying to update a periodic routine, but have not been supplied one!";
		}
	}

	/**
	 * The IS_WAITING>=0 filter skips rows where the column is null, so only waiting-event rows
	 * change. Setting true marks just the given event's row; setting false ignores the event and
	 * resets every waiting row of the routine to 0.
	 */
	public static void setWaiting(String name, Event event, boolean isWaiting) {
		ContentValues values = new ContentValues();
		values.put(Field.IS_WAITING.name(), isWaiting ? 1 : 0);
		database.update("routines", values, Field.NAME + "=" + quote(name) + " AND "
						+ Field.IS_WAITING + ">=0 " + (isWaiting ? "AND " + Field.EVENT + "='" + event + "'" : ""),
				null);
	}

	/**
	 * Lists every waiting event configured for the routine, whatever its current flag.
	 * Event.valueOf throws if a stored name is not an Event constant.
	 */
	public static List<Event> getEventsByName(String name) {
		List<Event> tList = new ArrayList<>();

		String sql = "select " + Field.EVENT + " from routines where "
				+ Field.NAME + "=" + quote(name) + " and " + Field.IS_WAITING + ">=0";

		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				tList.add(Event.valueOf(cursor.getString(0)));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return tList;
	}

	/**
	 * Has no grouping, so an event appears once for each routine currently waiting on it.
	 */
	public static List<Event> getWaitingEvents() {
		List<Event> tList = new ArrayList<>();

		String sql = "select " + Field.EVENT + " from routines where "
				+ Field.IS_WAITING + "=1";

		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				tList.add(Event.valueOf(cursor.getString(0)));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return tList;
	}

	public static boolean isEventWaiting(Event event) {
		// A flag of 0 is neither null nor equal to the empty text, so this is true when any
		// routine has the event as a waiting event, whether or not it is waiting now. count(*)>0
		// yields 0 or 1.
		SQLiteStatement statement = database.compileStatement("select count(*)>0 from routines where " + Field.IS_WAITING + " is not null AND " + Field.IS_WAITING + "<>'' AND " + Field.EVENT + "='" + event + "'");
		return statement.simpleQueryForLong() == 1;
	}

	/**
	 * Names of routines currently waiting on the event, each once through group by; PERIODIC
	 * returns an empty list without a query.
	 */
	public static List<String> getNamesForEvent(Event event) {
		List<String> tList = new ArrayList<>();

		if (event != Event.PERIODIC) {
			String sql = "select " + Field.NAME + " from routines where "
					+ Field.EVENT + " = '" + event + "' and " + Field.IS_WAITING + " = 1 "
					+ " group by 1;";

			Cursor cursor = database.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					tList.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return tList;
	}

	/**
	 * The field argument is SESSION or INTERRUPTER and is stored as true on the start row and
	 * false on stop rows, which SQLite keeps as 1 and 0. Example: a session with two end events
	 * inserts 2 + 3 × 2 = 8 rows.
	 */
	private static void insertSessionRoutines(Session session, Field field, ContentValues defaultValues, Measurement measurement) {

		ContentValues values = new ContentValues(defaultValues);
		values.put(Field.EVENT.name(), session.startEvent.name());
		values.put(field.name(), true);
		if (measurement != null) {
			values.put(Field.MEASUREMENT.name(), measurement.getMeasurementClass().name());
		}
		RoutineDatabase.database.insert("routines", null, values);

		// Refresh row naming the start event as a schedule, so REFRESH_BASE_ROUTINES lookups
		// include it.
		values = new ContentValues(defaultValues);
		values.put(Field.EVENT.name(), Event.REFRESH_BASE_ROUTINES.name());
		values.put(Field.SCHEDULE.name(), session.startEvent.name());
		database.insert("routines", null, values);

		// Each end event gets a monitor row for the session start, a stop row carrying the
		// measurement and a refresh row for the end event itself.
		for (Event interrupter : session.endEvents) {
			values = new ContentValues(defaultValues);
			values.put(Field.EVENT.name(), interrupter.name());
			values.put(Field.SCHEDULE.name(), session.startEvent.name());
			database.insert("routines", null, values);

			values = new ContentValues(defaultValues);
			values.put(Field.EVENT.name(), interrupter.name());
			values.put(field.name(), false);
			if (measurement != null) {
				values.put(Field.MEASUREMENT.name(), measurement.getMeasurementClass().name());
			}
			database.insert("routines", null, values);

			values = new ContentValues(defaultValues);
			values.put(Field.EVENT.name(), Event.REFRESH_BASE_ROUTINES.name());
			values.put(Field.SCHEDULE.name(), interrupter.name());
			database.insert("routines", null, values);
		}

	}

	/**
	 * The INTERRUPTED test needs its is-null branch because a null compared with <> 1 is not true
	 * in SQL, so rows never touched by updateInterrupted would drop out. SESSION comes back as
	 * text such as 1, 0 or null, and SAVE 1 maps to true.
	 */
	static List<MeasurementInstruction> getMeasurementInstructions(Event event) {
		List<MeasurementInstruction> tList = new ArrayList<>();

		if (event != Event.PERIODIC) {
			String sql = "select " + Field.NAME + ", " + Field.MEASUREMENT
					+ ", " + Field.SESSION + ", " + Field.SAVE
					+ " from routines where " + Field.EVENT + " = '" + event + "' and "
					+ Field.MEASUREMENT + " is not null " + " and ("
					+ Field.INTERRUPTED + " <> 1 or " + Field.INTERRUPTED
					+ " is null );";

			Cursor cursor = database.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					tList.add(new MeasurementInstruction(cursor.getString(0), cursor.getString(1),
							cursor.getString(2), cursor.getInt(3) == 1));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return tList;
	}

	/**
	 * Same filter as getMeasurementInstructions, fixed to EVENT PERIODIC and one routine name,
	 * with an empty session value.
	 */
	static List<MeasurementInstruction> getPeriodicMeasurements(String name) {
		List<MeasurementInstruction> tList = new ArrayList<>();

		String sql = "select " + Field.NAME + ", " + Field.MEASUREMENT + ", " + Field.SAVE
				+ " from routines where " + Field.EVENT + " = '" + Event.PERIODIC + "' and "
				+ Field.NAME + " = " + quote(name) + " " + " and "
				+ Field.MEASUREMENT + " is not null " + " and ("
				+ Field.INTERRUPTED + " <> 1 or " + Field.INTERRUPTED
				+ " is null );";

		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				tList.add(new MeasurementInstruction(cursor.getString(0), cursor.getString(1), "",
						cursor.getInt(2) == 1));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return tList;
	}

	/**
	 * Rows with INTERRUPTER 0 are the stop rows of interrupter sessions, so this lists each
	 * distinct end event that ends an interruption.
	 */
	static List<MonitorInstruction> getInterrupterMonitors() {
		List<MonitorInstruction> tList = new ArrayList<>();

		String sql = "select " + Field.EVENT + " from routines where "
				+ Field.INTERRUPTER + " = 0 " + " group by 1 ;";

		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				tList.add(new MonitorInstruction(cursor.getString(0)));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return tList;
	}

	/**
	 * Group by name collapses the result to at most one monitor per routine, built from its stored
	 * delay and period.
	 */
	public static List<MonitorInstruction> getPeriodicMonitors(String name) {
		List<MonitorInstruction> tList = new ArrayList<>();

		String sql = "select " + Field.NAME + ", " + Field.PDC_DELAY
				+ ", " + Field.PDC_PERIOD + " " +
				" from routines where " + Field.NAME + " = " + quote(name) + " and " + Field.SCHEDULE
				+ " is not null " + " and " + Field.SCHEDULE + " = '" + Event.PERIODIC
				+ "' " + " group by 1 ;";

		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				tList.add(new PeriodicMonitorInstruction(cursor.getString(0), cursor.getLong(1), cursor.getLong(2)));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return tList;
	}

	/**
	 * Collects non-periodic schedules that start on this event, each once, and then adds one
	 * periodic monitor for each uninterrupted periodic schedule row whose start event matches.
	 */
	public static List<MonitorInstruction> getMonitorInstructions(Event event) {
		List<MonitorInstruction> tList = new ArrayList<>();

		String sql = "select " + Field.SCHEDULE + " from routines where "
				+ Field.EVENT + " = '" + event + "' and "
				+ Field.SCHEDULE + " is not null " + " and ("
				+ Field.INTERRUPTED + " <> 1 or " + Field.INTERRUPTED
				+ " is null ) and " + Field.SCHEDULE + " <> '"
				+ Event.PERIODIC + "' group by 1 ;";

		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				tList.add(new MonitorInstruction(cursor.getString(0)));
			} while (cursor.moveToNext());
		}

		cursor.close();

		sql = "select " + Field.NAME + ", " + Field.PDC_DELAY
				+ ", " + Field.PDC_PERIOD + " " +
				" from routines where " + Field.EVENT + " = '" + event
				+ "' and " + Field.SCHEDULE + " = '" + Event.PERIODIC
				+ "' " + " and ("
				+ Field.INTERRUPTED + " <> 1 or " + Field.INTERRUPTED
				+ " is null );";

		cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				tList.add(new PeriodicMonitorInstruction(cursor.getString(0), cursor.getLong(1), cursor.getLong(2)));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return tList;
	}

	/**
	 * Groups rows by measurement class. INTERRUPTED keeps classes whose rows are all 1 with no
	 * nulls, NOT_INTERRUPTED keeps classes with no row at 1. Example: INTERRUPTED values 1 and
	 * null give min 1 but count(*) 2 against count 1, and max 1, so that class is in neither list.
	 */
	public static List<MeasurementInstruction> getListenerMeasurements(Status status) {
		List<MeasurementInstruction> measurements = new ArrayList<>();
		String interruptStatus;

		if (status == Status.INTERRUPTED) {
			interruptStatus =
					" having (min(" + Field.INTERRUPTED + ")=1 and " + "count(*)=count(" + Field.INTERRUPTED + ")) ";
		} else {
			interruptStatus = " having (max(" + Field.INTERRUPTED + ")"
					+ "=0 or max(" + Field.INTERRUPTED + ") is  null) ";
		}

		String sql = "select " + Field.MEASUREMENT + " from routines where "
				+ Field.MEASUREMENT + " is not null " + " and "
				+ Field.LISTENER_REQD + " = 1 " + " and "
				+ Field.LISTENER_REQD + " is not null " + " group by 1 "
				+ interruptStatus + ";";

		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				measurements
						.add(new MeasurementInstruction("", cursor.getString(0), null, false));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return measurements;
	}

	enum Status {
		INTERRUPTED,
		NOT_INTERRUPTED
	}


	/**
	 * Rows with INTERRUPTER 1 are interrupter start rows, so this lists each distinct event that
	 * begins an interruption.
	 */
	public static List<String> getInterrupterEvents() {
		List<String> tList = new ArrayList<>();

		String sql = "select " + Field.EVENT + " from routines where "
				+ Field.INTERRUPTER + " is not null " + " and "
				+ Field.INTERRUPTER + " = 1 " + " group by 1 ;";

		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				tList.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return tList;
	}

	/**
	 * Only periodic schedule rows set PDC_DELAY, so the result is the distinct start events of
	 * periodic routines.
	 */
	public static List<String> getPeriodicEvents() {
		List<String> tList = new ArrayList<>();

		String sql = "select " + Field.EVENT
				+ " from routines where " + Field.PDC_DELAY
				+ " is not null " + " group by 1 ;";

		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				tList.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return tList;
	}

	public static boolean hasInterrupterFlag(Event event) {
		// max over no matching rows still yields one null row, so this does not throw for an
		// unknown event. A result of 1 or 0 means some row for the event is an interrupter start
		// or stop row; null gives false.
		SQLiteStatement statement = database.compileStatement("select max(interrupter) from routines where event ='" + event + "'");
		String outcome = statement.simpleQueryForString();
		Boolean anyInterrupterFlags = outcome != null
				&& (outcome.equals("1") || outcome.equals("0"));

		return anyInterrupterFlags;
	}

	/**
	 * Non-static inner class, so it is created from the instance method updateInterrupted. Each
	 * flag says whether its update changed at least one row.
	 */
	public class InterruptedChanges {
		final boolean interrupted;
		final boolean uninterrupted;

		InterruptedChanges(boolean interrupted, boolean uninterrupted) {
			this.interrupted = interrupted;
			this.uninterrupted = uninterrupted;
		}
	}

	/**
	 * Routines with a start row for this interrupter get INTERRUPTED 1 on all rows except their
	 * interrupter stop rows. Routines with a stop row for it then get 0 on every row. If one event
	 * both starts and ends a routine's interruption, the second update runs last and leaves 0.
	 */
	public final InterruptedChanges updateInterrupted(String interrupter) {
		// Update the measurements this interrupter is interrupting
		ContentValues values = new ContentValues();
		values.put(Field.INTERRUPTED.name(), 1);
		int interrupted = database.update("routines", values,
				Field.NAME + " in (select " + Field.NAME + " from routines where " + Field.EVENT + " = " + quote(interrupter)
						+ " AND " + Field.INTERRUPTER + " = 1) AND (" + Field.INTERRUPTER + " <> 0 or "
						+ Field.INTERRUPTER + " is null)", null);

		// undo the measurements where the events have ended
		values = new ContentValues();
		values.put(Field.INTERRUPTED.name(), 0);
		int uninterrupted = database.update("routines", values,
				Field.NAME + " in (select " + Field.NAME + " from routines where " + Field.EVENT + " = " + quote(interrupter)
						+ " AND " + Field.INTERRUPTER + " = 0) ", null);

		return new InterruptedChanges(interrupted > 0, uninterrupted > 0);
	}

	public static List<MonitorInstruction> getInterruptedMonitors() {
		List<MonitorInstruction> tSchedules = new ArrayList<>();

		// min ignores nulls, so a schedule is listed when at least one of its rows is interrupted
		// and none holds 0; all-null schedules give a null min and are left out.
		String sql = "select " + Field.SCHEDULE + " from routines where " + Field.SCHEDULE
				+ " is not null " + " and " + Field.SCHEDULE + " <>'" + Event.PERIODIC.name() + "' group by "
				+ Field.SCHEDULE + " having min(" + Field.INTERRUPTED + ") = 1 ;";

		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				tSchedules.add(new MonitorInstruction(cursor.getString(0)));
			} while (cursor.moveToNext());
		}
		cursor.close();

		// Periodic schedule rows are listed one by one, with no grouping, when marked interrupted.
		sql = "select " + Field.NAME + ", " + Field.PDC_DELAY + ", " + Field.PDC_PERIOD + " " +
				" from routines where " + Field.SCHEDULE + " is not null "
				+ " and " + Field.SCHEDULE + " ='" + Event.PERIODIC.name() + "' and " + Field.INTERRUPTED
				+ " = 1 ;";

		cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				tSchedules.add(new PeriodicMonitorInstruction(cursor.getString(0), cursor.getLong(1), cursor.getLong(2)));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return tSchedules;
	}

	public static List<MeasurementInstruction> getInterruptedSessionMeasurements() {
		List<MeasurementInstruction> tList = new ArrayList<>();

		// SESSION 1 rows are session start rows. NAME is not grouped, so SQLite takes it from one
		// row of each measurement group.
		String sql = "select " + Field.NAME + ", " + Field.MEASUREMENT + " from routines where "
				+ Field.MEASUREMENT + " is not null  AND " + Field.SESSION + "=1 group by "
				+ Field.MEASUREMENT + " having min(" + Field.INTERRUPTED + ") = 1 ;";

		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				tList.add(new MeasurementInstruction(cursor.getString(0), cursor.getString(1), "1", false));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return tList;
	}

	/**
	 * Matches any row kind under the event, including monitor, stop and refresh rows, and returns
	 * each routine name once.
	 */
	public static List<String> getRoutineNamesForEvent(String event) {
		List<String> tList = new ArrayList<>();

		String sql = "select " + Field.NAME + " from routines where "
				+ Field.EVENT + " is not null " + " AND "
				+ Field.EVENT + "=" + quote(event) + " group by 1;";

		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				tList.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return tList;
	}

	/**
	 * Stamps LAST_RUN on every row of the routine, not only its schedule row.
	 */
	public static void updateLastRun(String name, long lastRun) {
		ContentValues values;
		values = new ContentValues();
		values.put(Field.LAST_RUN.name(), lastRun);
		RoutineDatabase.database.update("routines", values, Field.NAME
				+ " = " + quote(name), null);
	}

	/**
	 * Example: a delay of 60000 becomes due 90000 ms after the device id timestamp, and a period
	 * of 3600000 becomes due 5400000 ms after the last run. Comparisons are strict, so exactly 1.5
	 * times is not yet due.
	 */
	static boolean isRunDue(long lastRun, long delay, long period) {
		long now = System.currentTimeMillis();

		// If we've never run this routine, allow 1.5 times the delay since installation.
		if (lastRun == 0) {
			return (now - Installation.getDeviceIdTimestamp()) > delay * 1.50f;
		}
		// Otherwise allow 1.5 times the period since the last run
		else {
			return (now - lastRun) > period * 1.50f;
		}
	}

	public static void clearRoutines() {
		// Removes all rows of all routines, then passes the table to DbUtils.resetTable.
		DbUtils.execSql(database, "delete from routines");
		DbUtils.resetTable(database, "routines");
	}

	/**
	 * Version 4025 equals the highest version among the Field constants, so a column with a higher
	 * version needs this number raised for onUpgrade to run.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "routines", null, 4025);
		}

		@Override
		public void onCreate(SQLiteDatabase sqLiteDatabase) {
			// Creates every Field column at once, after an AUTOINCREMENT _id key.
			DbUtils.execSql(sqLiteDatabase, "create table routines (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ DbUtils.getColumnNames(Field.values(), AddSuffixes.NO_SESSION_SUFFIXES) + " )");
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Runs the upgrade path with the same argument order, so DbUtils receives an old
			// version above the new one.
			onUpgrade(db, oldVersion, newVersion);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			for (String statement : Field.getUpgradeStatements(newVersion, oldVersion, "routines")) {
				DbUtils.execSql(db, statement);
			}

			// LAST_RUN is new in 4025: derive it from the stored alarm times of periodic routines
			if (oldVersion < 4025) {
				AlarmDatabase.getInstance();
				// Example: an alarm created at 10000000 for a routine with period 3600000 stores
				// LAST_RUN 6400000.
				Map<String, Long> alarms = AlarmDatabase.getCreateTimes();
				for (String name : alarms.keySet()) {
					long lastRun = alarms.get(name);
					Long period = null;
					try {
						// simpleQueryForLong throws SQLiteDoneException, a SQLiteException, when
						// no row matches, which leaves period null and skips that name.
						period = db.compileStatement("select " + Field.PDC_PERIOD.name() + " from routines where " + Field.NAME + "=" + quote(name) + " AND " + Field.PDC_PERIOD + ">0").simpleQueryForLong();
					} catch (SQLiteException e) {
						// no periodic routine with this name
					}
					if (period != null) {
						ContentValues values = new ContentValues(1);
						values.put(Field.LAST_RUN.name(), lastRun - period);
						// Writes the value to every row of the routine, as updateLastRun does.
						db.update("routines", values,  Field.NAME + " = " + quote(name), null);
					}
				}
			}
		}
	}
}
