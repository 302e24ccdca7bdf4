/*
 * Schedules, cancels and checks AlarmManager alarms that fire broadcasts at a receiver class.
 * enableAlarm first records the AlarmInfo in a concurrent map keyed by alarm code.
 * getPendingIntent then rebuilds the broadcast from that entry, so a code with no entry yields
 * null. isAlarmActivated uses FLAG_NO_CREATE to ask whether a matching PendingIntent exists.
 * disableAlarm cancels both the alarm and the PendingIntent before removing the map entry.
 */
package com.nornera.android.core.schedulers.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlarmHelper
{
    private static final String logTag = Logger.makeTag(AlarmHelper.class);
    /**
     * Entries live only in this instance's memory. A new instance starts empty and cannot rebuild
     * intents for alarms it did not enable itself.
     */
    private Map<Integer, AlarmInfo> alarms;

    public static final int ALARM_CODE_GEOFENCE_TRANSITION = 0;

    public AlarmHelper(Context applicationContext)
    {
        AppContext.set(applicationContext);
        alarms = new ConcurrentHashMap<>();
    }

    public PendingIntent getPendingIntent(int alarmCode)
    {
        return getPendingIntent(alarmCode, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent getPendingIntent(int alarmCode, int pendingIntentFlag)
    {
        AlarmInfo alarmInfo = alarms.get(alarmCode);
        PendingIntent pendingIntent = null;

        if (alarmInfo != null)
        {
            // PendingIntent matching compares action, component, package and request code, but not
            // extras, so these values must be built the same way on every call.
            Intent intent = new Intent(AppContext.get(), alarmInfo.getReceiver());
            intent.setAction(alarmInfo.getAction());
            intent.setPackage(AppContext.get().getPackageName());

            if (alarmInfo.getExtras() != null)
            {
                intent.putExtras(alarmInfo.getExtras());
            }
            // Because alarmCode is the request code, each code gets its own PendingIntent.
            // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
            pendingIntent = PendingIntent.getBroadcast(AppContext.get(), alarmCode, intent, pendingIntentFlag);
        }
        return pendingIntent;
    }

    public boolean enableAlarm(int alarmCode, @NonNull AlarmInfo alarmInfo)
    {
        // The entry is stored first because getPendingIntent, called below, reads it from the map.
        alarms.put(alarmCode, alarmInfo);
        boolean alarmScheduled;

        long now = SystemClock.elapsedRealtime();
        long triggerTime = alarmInfo.getLatency() + now;
        // This is false only when latency is negative or the addition overflows. For example,
        // latency -1 gives triggerTime = now - 1, so the alarm is disabled and false is returned.
        if (triggerTime >= now)
        {
            AlarmManager alarmManager = (AlarmManager) AppContext.get().getSystemService(Context.ALARM_SERVICE);

            if (alarmInfo.isRepeating())
            {
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime,
                        alarmInfo.getInterval(), getPendingIntent(alarmCode));
            } else
            {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, getPendingIntent(alarmCode));
            }

            // recordAlarm has an empty body, so this call has no effect.
            recordAlarm(triggerTime, alarmInfo);
            alarmScheduled = true;
        } else
        {
            disableAlarm(alarmCode);
            alarmScheduled = false;
        }

        return alarmScheduled;
    }

    private void recordAlarm(long triggerTime, AlarmInfo alarmInfo)
    {
    }

    public void disableAlarm(int alarmCode)
    {
        if (isAlarmActivated(alarmCode))
        {
            PendingIntent pendingIntent = getPendingIntent(alarmCode);
            AlarmManager alarmManager = (AlarmManager) AppContext.get().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent as well makes later FLAG_NO_CREATE lookups return null,
            // so isAlarmActivated then reports false.
            pendingIntent.cancel();

            alarms.remove(alarmCode);
        }
    }

    public boolean isAlarmActivated(int alarmCode)
    {
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent. The result is also null
        // when the map has no entry for this code.
        PendingIntent pendingIntent = getPendingIntent(alarmCode, PendingIntent.FLAG_NO_CREATE);
        return pendingIntent != null;
    }
}
