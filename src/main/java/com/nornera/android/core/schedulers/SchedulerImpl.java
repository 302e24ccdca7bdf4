/*
 * Routes each scheduling request either to a job-scheduler path or to an alarm path, based on one
 * platform-version check. The constructor stores the application context in AppContext, which both
 * the version check and AlarmHelper later read. On the alarm path, a TaskInfo is converted to an
 * AlarmInfo and passed to AlarmHelper, keyed by the task's alarm code. The job-path methods
 * schedule nothing, and the query on that path always reports false.
 */
package com.nornera.android.core.schedulers;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.schedulers.alarm.AlarmHelper;
import com.nornera.android.core.schedulers.alarm.AlarmInfo;
import com.nornera.android.core.schedulers.job_scheduler.JobSchedulerWrapper;
import com.nornera.android.core.util.Validator;

public class SchedulerImpl implements Scheduler
{
    private JobSchedulerWrapper jobScheduler;
    private AlarmHelper alarmHelper;

    public SchedulerImpl(@NonNull Context applicationContext, @NonNull JobSchedulerWrapper jobSchedulerWrapper,
                         @NonNull AlarmHelper alarmHelper)
    {
        // The context is stored globally rather than in a field, because usesJobScheduler and
        // AlarmHelper both fetch it through AppContext.get.
        AppContext.set(applicationContext);
        this.jobScheduler = jobSchedulerWrapper;
        this.alarmHelper = alarmHelper;
    }

    @Override
    public boolean schedule(TaskInfo taskInfo)
    {
        return usesJobScheduler() ? scheduleJob(taskInfo) : scheduleAlarm(taskInfo);
    }

    @Override
    public void cancel(int alarmCode)
    {
        if (usesJobScheduler())
        {
            cancelJob(alarmCode);
        } else
        {
            cancelAlarm(alarmCode);
        }
    }

    @Override
    public boolean isTaskScheduled(int alarmCode)
    {
        // schedule, cancel and isTaskScheduled all make the same version check, so a task is
        // queried and cancelled on the same path that scheduled it, as long as the check's result
        // does not change.
        return usesJobScheduler() ? isJobScheduled(alarmCode) : isAlarmScheduled(alarmCode);
    }

    // Alarms
    private boolean scheduleAlarm(TaskInfo taskInfo)
    {
        AlarmInfo alarmInfo = AlarmInfo.fromTaskInfo(taskInfo);
        // The alarm code becomes both AlarmHelper's map key and the PendingIntent request code.
        return alarmHelper.enableAlarm(taskInfo.getAlarmCode(), alarmInfo);
    }

    private void cancelAlarm(int alarmCode)
    {
        alarmHelper.disableAlarm(alarmCode);
    }

    private boolean isAlarmScheduled(int alarmCode)
    {
        return alarmHelper.isAlarmActivated(alarmCode);
    }

    // Job Scheduler: not implemented, nothing is scheduled
    private boolean scheduleJob(TaskInfo taskInfo)
    {

        return false;
    }

    private void cancelJob(int jobId)
    {
    }

    private boolean isJobScheduled(int jobId)
    {
        return false;
    }

    @VisibleForTesting
    boolean usesJobScheduler()
    {
        // Both conditions must hold: Validator must accept the app's target as above N_MR1 (API
        // 25), and the device must run above it. For example, a device running API 25 always takes
        // the alarm path.
        return Validator.targetsAboveVersion(AppContext.get(), Build.VERSION_CODES.N_MR1) &&
                Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;
    }
}
