/*
 * Runs routine changes and schedule events as commands on an Android service. The static entry
 * points pack an action name and its extras into an Intent addressed to this service.
 * onStartCommand reads the action back and hands the work to NewRoutineManager, RoutineDatabase
 * and AlarmDatabase. Senders and handler share the key and action constants, so both sides must
 * change together. Nothing is sent until RaltaTiaNdcSdk.applicationContext is set, and onCreate
 * sets it too.
 */
package com.raltatia.datacollection.routines;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.annotations.Expose;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.schedules.periodic.AlarmDatabase;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Expose
public class RoutineManager extends Service {

    /**
     * The action name and the extras travel in one Bundle, so these four keys must stay distinct
     * or putExtras would overwrite the action.
     */
    private static final String EXTRAS_EVENT = "extras_event";
    private static final String EXTRAS_ROUTINE_NAME = "extras_routine_name";
    private static final String EXTRAS_ROUTINE = "extras_routine";
    private static final String ACTION_NAME = "action_name";

    /**
     * Values stored under ACTION_NAME and matched by the switch in onStartCommand; a value not
     * listed there falls through and does nothing.
     */
    private static final String ACTION_DELETE_ALL = "ACTION_DELETE_ALL";
    private static final String ACTION_NEW_EVENT = "ACTION_NEW_EVENT";
    private static final String ACTION_DELETE_ROUTINE = "ACTION_DELETE_ROUTINE";
    private static final String ACTION_ADD_ROUTINE = "ACTION_ADD_ROUTINE";

    public static void onEvent(ScheduleManager.Event event) {
        onEvent(event, null);
    }

    /**
     * Passes an Event to the RoutineManager service; the routine name is optional.
     */
    public static void onEvent(ScheduleManager.Event event, String routineName) {
        // Capacity 2 covers the event and the optional name; with no name the key is absent and
        // the handler reads null for it.
        Bundle extras = new Bundle(2);
        extras.putSerializable(EXTRAS_EVENT, event);
        if (routineName != null) {
            extras.putString(EXTRAS_ROUTINE_NAME, routineName);
        }
        sendAction(ACTION_NEW_EVENT, extras);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stores the context that sendAction checks, so static calls made later in this process
        // can reach the service.
        RaltaTiaNdcSdk.applicationContext = getApplicationContext();
        CrashCatcher.getInstance();
    }

    @RoutineAction
    @Expose
    public static void clearRoutines() {
        sendAction(ACTION_DELETE_ALL, null);
    }

    @RoutineAction
    @Expose
    public static void remove(String routineName) {
        Bundle extras = new Bundle(1);
        extras.putString(EXTRAS_ROUTINE_NAME, routineName);
        sendAction(ACTION_DELETE_ROUTINE, extras);
    }

    @RoutineAction
    @Expose
    public static void addRoutine(Routine routine) {
        Bundle extras = new Bundle(1);
        extras.putSerializable(EXTRAS_ROUTINE, routine);
        sendAction(ACTION_ADD_ROUTINE, extras);
    }

    @Expose
    public static void refresh() {
        onEvent(ScheduleManager.Event.REFRESH_BASE_ROUTINES, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NewRoutineManager routineManager = NewRoutineManager.getInstance();
        // START_STICKY lets the system restart the service with a null Intent, so both the Intent
        // and its extras are checked before the action is read.
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            @RoutineAction String action = extras.getString(ACTION_NAME);
            switch (action) {
                case ACTION_DELETE_ALL:
                    RoutineDatabase.clearRoutines();
                    routineManager.clearCaches();
                    // Drop every alarm that no longer belongs to a periodic routine
                    String[] periodicNames = toStringArray(
                            RoutineDatabase.getRoutineNamesForEvent(ScheduleManager.Event.PERIODIC.name()));
                    // With no periodic routines the array would be empty; one empty-string
                    // argument keeps one placeholder and one bound value for the not-in clause.
                    if (periodicNames.length == 0) {
                        periodicNames = new String[]{""};
                    }
                    // Names {a, b} give "?,?", so the clause becomes NAME not in (?,?) with a and
                    // b bound as arguments rather than pasted into the SQL.
                    String placeholders = TextUtils.join(",", Collections.nCopies(periodicNames.length, "?"));
                    AlarmDatabase.database.delete("alarms",
                            AlarmDatabase.Field.NAME + " not in (" + placeholders + ")", periodicNames);
                    break;
                case ACTION_NEW_EVENT:
                    String routineName = extras.getString(EXTRAS_ROUTINE_NAME);
                    // The Intent and the extras read the same Bundle the sender filled; a missing
                    // event falls back to refreshing base routines.
                    ScheduleManager.Event event = (ScheduleManager.Event) intent.getSerializableExtra(EXTRAS_EVENT);
                    if (event == null) {
                        event = ScheduleManager.Event.REFRESH_BASE_ROUTINES;
                    }
                    if (event == ScheduleManager.Event.DEVICE_BOOT) {
                        // After a boot the base routines are refreshed as well
                        routineManager.handleEvent(ScheduleManager.Event.REFRESH_BASE_ROUTINES, routineName);
                    }
                    routineManager.handleEvent(event, routineName);
                    break;
                case ACTION_DELETE_ROUTINE:
                    routineManager.deleteRoutine(extras.getString(EXTRAS_ROUTINE_NAME));
                    break;
                case ACTION_ADD_ROUTINE:
                    Routine routine = (Routine) extras.getSerializable(EXTRAS_ROUTINE);
                    // An already stored periodic routine is updated instead of saved again
                    SQLiteStatement statement = RoutineDatabase.database
                            .compileStatement("select count(*)  from routines "
                                    + "where "+ RoutineDatabase.Field.NAME.name() +" = ? "
                                    + "and "+ RoutineDatabase.Field.EVENT.name() +"='PERIODIC';");
                    // count(*) is 0 unless a PERIODIC row already has this name, so new names and
                    // non-periodic routines are saved, and only a stored periodic name is updated.
                    statement.bindString(1, String.valueOf(routine.name));
                    if (statement.simpleQueryForLong() == 0) {
                        RoutineDatabase.saveRoutine(routine);
                    } else {
                        RoutineDatabase.updatePeriodic(routine);
                    }
                    // Follows the direct RoutineDatabase writes, as in the delete-all branch, so
                    // NewRoutineManager drops what it held before the change.
                    routineManager.clearCaches();
                    break;
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means this service can only be started, never bound.
        return null;
    }

    /**
     * Each element goes through String.valueOf, so a null element becomes the text "null" rather
     * than being dropped.
     */
    private static String[] toStringArray(Iterable<?> names) {
        List<String> values = new ArrayList<>();
        for (Object name : names) {
            values.add(String.valueOf(name));
        }
        return values.toArray(new String[0]);
    }

    private static String[] toStringArray(Object[] names) {
        String[] values = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            values[i] = String.valueOf(names[i]);
        }
        return values;
    }

    /**
     * Source retention marks strings that hold an ACTION_ value; it is discarded at compile time
     * and checks nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface RoutineAction {}

    private static void sendAction(@RoutineAction String action, Bundle extras) {
        // Without an application context the action is dropped, and nothing keeps it for later.
        if (RaltaTiaNdcSdk.applicationContext != null) {
            CrashCatcher.getInstance();
            Intent i = new Intent(RaltaTiaNdcSdk.applicationContext, RoutineManager.class);
            i.putExtra(ACTION_NAME, action);
            if (extras != null) {
                i.putExtras(extras);
            }
            RaltaTiaNdcSdk.applicationContext.startService(i);
        }
    }
}
