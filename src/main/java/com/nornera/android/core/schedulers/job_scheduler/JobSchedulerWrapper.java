package com.nornera.android.core.schedulers.job_scheduler;

/**
 * The scheduler's handle on the platform's JobScheduler. The SDK schedules its tasks with alarms
 * (SchedulerImpl takes the JobScheduler path nowhere), so it holds nothing yet.
 */
public class JobSchedulerWrapper
{
}
