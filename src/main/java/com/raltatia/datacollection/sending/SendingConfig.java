/*
 * Decides when stored measurements on the standard schedule should be sent, and builds the upload
 * address for each measurement class. shouldSendNow reads attempt and success times through
 * SendingDatabase's static queries and keeps them in static caches. It then hands the last success
 * time to isDue, which weighs the time elapsed against the device events held by the lazily
 * created singleton. A user setting, read once from preferences, can add or drop the Wi-Fi
 * requirement.
 */
package com.raltatia.datacollection.sending;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.annotation.VisibleForTesting;

import com.raltatia.datacollection.measurements.MeasurementManager.MeasurementClass;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.schedules.ScheduleManager.Event;
import com.raltatia.datacollection.utils.PreferenceManager;
import com.raltatia.datacollection.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SendingConfig {

    private static SendingConfig instance;

    /**
     * Events that must all be active for a send between the minimum and maximum intervals. isDue
     * removes entries from the end of this shared list, and only WIFI_CONNECTED is ever added
     * back, so later calls see the shortened list.
     */
    private final List<Event> events;

    @VisibleForTesting
    UserConfig userConfig;

    /**
     * Time of the latest recorded send attempt, whether it succeeded or not; it is reloaded only
     * once the cached value is over an hour old.
     */
    private static long lastSendTimeCache;

    /**
     * Last successful send time in milliseconds; 0 means not loaded, so the next shouldSendNow
     * reads it from the database or falls back to the install time.
     */
    static long lastSendTime;

    public static class UserConfig {

        /**
         * Negative means not read yet; getSetting caches the first non-negative preference value,
         * so a negative stored value is read again on every call.
         */
        private int setting = -1;

        public final int getSetting() {
            if (setting < 0) {
                setting = PreferenceManager.getUserSendingSetting();
            }
            return setting;
        }
    }

    private SendingConfig() {
        events = new ArrayList<>();

        events.add(Event.WIFI_CONNECTED);
        events.add(Event.POWER_CONNECTED);

        userConfig = new UserConfig();
    }

    public static boolean isCoreXMeasurement(MeasurementClass mc) {
        if(mc == MeasurementClass.CORE_X_SPEED || mc == MeasurementClass.CORE_X_REPORT) {
            return true;
        }
        return false;
    }

    final boolean shouldSendNow() {

        // 3600000 ms is one hour. getInstance is called first so that the static database handle
        // used by the query is open.
        if (System.currentTimeMillis() >= lastSendTimeCache + 3600000L) {
            SendingDatabase.getInstance();
            lastSendTimeCache = SendingDatabase.getLastSendTime(SendSingleDb.SendSchedule.STANDARD);
        }

        // No send within an hour of the latest attempt.
        if (System.currentTimeMillis() < lastSendTimeCache + 3600000L) {
            return false;
        }

        if (lastSendTime == 0) {
            SendingDatabase.getInstance();
            lastSendTime = SendingDatabase.getLastSuccessTime(SendSingleDb.SendSchedule.STANDARD);
        }
        // No successful send is recorded, so intervals are measured from the app's install time;
        // if the package lookup fails the value stays 0.
        if (lastSendTime == 0) {
            try {
                lastSendTime = Utils.getFirstInstallTime();
            } catch (PackageManager.NameNotFoundException e) {
            }
        } else {
            // A stored success time later than now is rewritten to now in the database; the
            // in-memory value is left as it is for this call.
            if (lastSendTime > System.currentTimeMillis()) {
                SendingDatabase.getInstance();
                SendingDatabase.updateLastSendTime(SendSingleDb.SendSchedule.STANDARD);
            }
        }

        // These are 12 hours and 72 hours in milliseconds.
        long minTimeFrame = 43200000L;
        long maxTimeFrame = 259200000L;
        boolean due = isDue(lastSendTime, minTimeFrame, maxTimeFrame);
        if (due) {
            // The send is recorded at once, so calls in the next 10 seconds see a fresh time and
            // are not due; the posted reset to 0 then forces a reload from the database. new
            // Handler() needs a Looper on the calling thread.
            lastSendTime = System.currentTimeMillis();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lastSendTime = 0;
                }
            }, 10000);
        }

        return due;
    }

    /**
     * Not due before minTimeFrame has passed, and always due after maxTimeFrame; in between, due
     * only if every still-required event is active.
     */
    final boolean isDue(long lastSendTime, long minTimeFrame, long maxTimeFrame) {
        long currentTime = System.currentTimeMillis();
        if (lastSendTime + minTimeFrame <= currentTime) {
            if (lastSendTime + maxTimeFrame < currentTime) {
                return true;
            }
            // Between the minimum and maximum interval, required events are dropped one by one as time passes
            long remove = ((long) minTimeFrame + lastSendTime);
            long timeToDrop = 0;
            // Guards the division when the list is already empty.
            if (events.size() > 0) {
                timeToDrop = (maxTimeFrame - minTimeFrame) / (long) events.size();
            }
            while (events.size() > 0) {
                remove += timeToDrop;
                if (currentTime <= remove) {
                    break;
                }
                events.remove(events.size() - 1);
            }

            // Setting 0 keeps Wi-Fi required and setting 1 removes it; any other value leaves the
            // list as the drop loop left it.
            if ((userConfig.getSetting() == 0) && (!events.contains(Event.WIFI_CONNECTED))) {
                events.add(Event.WIFI_CONNECTED);
            } else if ((userConfig.getSetting() == 1) && (events.contains(Event.WIFI_CONNECTED))) {
                events.remove(Event.WIFI_CONNECTED);
            }

            // An empty list makes the send due.
            for (Event event : events) {
                if (!ScheduleManager.isEventActive(event)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Classes not listed in the switch append nothing, so the address ends at the base path.
     */
    static String buildApiUrl(MeasurementClass mc) {
        StringBuilder sb = new StringBuilder("https://collector.example/android/v3/");
        String type = "";
        switch (mc) {
            case CORE:
                type = "core";
                break;
            case DAILY:
                type = "daily";
                break;
            case CORE_SESSION:
                type = "session";
                break;
            case CORE_X_WIFISCAN:
                type = "wifiscan";
                break;
            case CORE_X_REPORT:
                type = "report";
                break;
            case CORE_X_SPEED:
                type = "speed";
                break;
        }
        sb.append(type);
        return sb.toString();
    }

    public static SendingConfig getInstance() {
        // Created on first use; the null check is repeated inside the lock so that only the first
        // caller past it constructs the instance.
        if (instance == null) {
            synchronized (SendingConfig.class) {
                if (instance == null) {
                    instance = new SendingConfig();
                }
            }
        }
        return instance;
    }
}
