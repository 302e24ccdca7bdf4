/*
 * Defines how callers schedule, cancel and check background tasks, with each task identified by an
 * integer code.
 */
package com.nornera.android.core.schedulers;

public interface Scheduler
{

    public boolean schedule(TaskInfo taskInfo);

    public void cancel(int alarmCode);

    public boolean isTaskScheduled(int alarmCode);

}
