/*
 * Receives broadcasts and acts only on a fixed set of trigger actions: its own collect action,
 * plus boot, power-connected, date, time and time-zone changes. For a match, it records the action
 * on the shared InsightsExecutor singleton and then starts ScheduleAlarmService, so the trigger is
 * already set before the service is asked to run.
 */
package com.belbelix.sdk.insights;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.logger.Logger;

/**
 * Starts the insights service on the collect action and on boot, power and date/time changes.
 */
public class ScheduleAlarmReceiver extends BroadcastReceiver {

    @NonNull
    static Intent createCollectIntent(@NonNull Context context) {
        // Builds an explicit intent addressed to this receiver with the collect action, which
        // isTriggerAction accepts.
        return new Intent(context, ScheduleAlarmReceiver.class)
                .setAction("com.belbelix.sdk.COLLECT");
    }

    private static boolean isTriggerAction(String action) {
        return "com.belbelix.sdk.COLLECT".equals(action) ||
                Intent.ACTION_BOOT_COMPLETED.equals(action) ||
                Intent.ACTION_POWER_CONNECTED.equals(action) ||
                Intent.ACTION_DATE_CHANGED.equals(action) ||
                Intent.ACTION_TIME_CHANGED.equals(action) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(action);
    }

    @Override
    public void onReceive(@NonNull Context context, @Nullable Intent intent) {
        Logger.log("Insights | receive " + (intent == null ? "null" : intent.toUri(0)));

        // A null intent or any other action is only logged. getAction may return null, which every
        // equals check treats as no match.
        if (intent != null && isTriggerAction(intent.getAction())) {
            InsightsExecutor.getInstance().setTrigger(intent.getAction());
            context.startService(ScheduleAlarmService.createExecuteIntent(context));
        }
    }
}
