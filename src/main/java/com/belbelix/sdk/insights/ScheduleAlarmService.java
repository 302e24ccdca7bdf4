/*
 * Runs insights work as a started service. Only intents carrying the execute action hand the work
 * to the InsightsExecutor singleton, with this service as the completion listener, and onFinished
 * stops the service using the start id saved at the last accepted start. Any other intent stops
 * the service straight away with its own start id.
 */
package com.belbelix.sdk.insights;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.logger.Logger;

public class ScheduleAlarmService extends Service implements InsightsExecutor.ExecutionListener {

    /**
     * Start id of the most recent accepted execute request. stopSelf(int) with it stops the
     * service only if no newer start request has arrived since.
     */
    int lastStartId;

    @NonNull
    static Intent createExecuteIntent(@NonNull Context context) {
        return new Intent(context, ScheduleAlarmService.class)
                .setAction("com.belbelix.sdk.insights.ACTION_EXECUTE");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("Insights | start " + (intent == null ? "null" : intent.toUri(0)));

        if (intent != null && "com.belbelix.sdk.insights.ACTION_EXECUTE".equals(intent.getAction())) {
            lastStartId = startId;
            InsightsExecutor.getInstance().execute(this, this);
        } else {
            stopSelf(startId);
        }

        // Not sticky: if the process is killed, the system does not recreate the service until a
        // new start request arrives.
        return Service.START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onFinished() {
        stopSelf(lastStartId);
    }
}
