/*
 * Describes a background task for either scheduling path, and has no setters. It holds alarm
 * fields (action, extras, receiver class, alarm code, latency, interval) and job fields (job id,
 * backoff, network type, charging, max delay, service class). Callers set only the fields they
 * need on the nested Builder, whose boxed fields remain null until set. The private constructor
 * then turns each unset number or flag into zero, false, NETWORK_TYPE_NONE or
 * BACKOFF_POLICY_LINEAR. SchedulerImpl's alarm path reads only the alarm fields, through
 * AlarmInfo.fromTaskInfo.
 */
package com.nornera.android.core.schedulers;

import android.os.Bundle;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TaskInfo
{
    /**
     * Repeat interval. AlarmHelper passes it to AlarmManager.setRepeating, so it is in
     * milliseconds, and only a value above zero makes the alarm repeat.
     */
    private long interval;
    /**
     * Delay before the first run. AlarmHelper adds it to SystemClock.elapsedRealtime, so it is in
     * milliseconds.
     */
    private long latency;
    private String action;
    private Bundle extras;
    /**
     * Used as the key for cancel and isTaskScheduled, and as the PendingIntent request code. Its
     * default of 0 is the same value as AlarmHelper.ALARM_CODE_GEOFENCE_TRANSITION.
     */
    private int alarmCode;
    private String description;
    private Class<?> alarmReceivingClass;
    private int jobId;
    private int backoffPolicy;
    private int networkType;
    /**
     * Stored separately from interval. The alarm path ignores it and decides repetition from
     * interval alone.
     */
    private boolean periodic;
    private long maxExecutionDelay;
    private boolean requiresCharging;
    private Class<?> jobServiceClass;

    public static final int BACKOFF_POLICY_LINEAR = 0;
    public static final int BACKOFF_POLICY_EXPONENTIAL = 1;
    @IntDef({BACKOFF_POLICY_LINEAR, BACKOFF_POLICY_EXPONENTIAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BackoffPolicy
    {
    }

    public static final int NETWORK_TYPE_NONE = 0;
    public static final int NETWORK_TYPE_ANY = 1;
    public static final int NETWORK_TYPE_UNMETERED = 2;
    public static final int NETWORK_TYPE_NOT_ROAMING = 3;
    @IntDef({NETWORK_TYPE_NONE, NETWORK_TYPE_ANY, NETWORK_TYPE_UNMETERED, NETWORK_TYPE_NOT_ROAMING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NetworkType
    {
    }

    /**
     * Converts each null builder field into its default. For example, new
     * Builder().alarmCode(5).build() yields interval 0, latency 0, periodic false, networkType
     * NETWORK_TYPE_NONE and backoffPolicy BACKOFF_POLICY_LINEAR. Reference fields such as action
     * or extras stay null when unset.
     */
    private TaskInfo(Builder builder)
    {
        this.interval = builder.interval != null ? builder.interval : 0;
        this.latency = builder.latency != null ? builder.latency : 0;
        this.action = builder.action;
        // The Bundle reference is shared with the builder, not copied.
        this.extras = builder.extras;
        this.alarmCode = builder.alarmCode != null ? builder.alarmCode : 0;
        this.description = builder.description;
        this.alarmReceivingClass = builder.alarmReceivingClass;
        this.jobId = builder.jobId != null ? builder.jobId : 0;
        this.backoffPolicy = builder.backoffPolicy != null ? builder.backoffPolicy : BACKOFF_POLICY_LINEAR;
        this.networkType = builder.networkType != null ? builder.networkType : NETWORK_TYPE_NONE;
        this.periodic = builder.periodic != null ? builder.periodic : false;
        this.maxExecutionDelay = builder.maxExecutionDelay != null ? builder.maxExecutionDelay : 0;
        this.requiresCharging = builder.requiresCharging != null ? builder.requiresCharging : false;
        this.jobServiceClass = builder.jobServiceClass;
    }

    public int getJobId()
    {
        return jobId;
    }

    public long getInterval()
    {
        return interval;
    }

    public long getLatency()
    {
        return latency;
    }

    public String getAction()
    {
        return action;
    }

    public Bundle getExtras()
    {
        return extras;
    }

    public int getAlarmCode()
    {
        return alarmCode;
    }

    public String getDescription()
    {
        return description;
    }

    public Class<?> getAlarmReceivingClass()
    {
        return alarmReceivingClass;
    }

    @BackoffPolicy
    public int getBackoffPolicy()
    {
        return backoffPolicy;
    }

    @NetworkType
    public int getNetworkType()
    {
        return networkType;
    }

    public boolean isPeriodic()
    {
        return periodic;
    }

    public long getMaxExecutionDelay()
    {
        return maxExecutionDelay;
    }

    /**
     * Unlike the other boolean getter, isPeriodic, this one has no "is" prefix.
     */
    public boolean requiresCharging()
    {
        return requiresCharging;
    }

    public Class<?> getJobServiceClass()
    {
        return jobServiceClass;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // getClass is used instead of instanceof, so an instance of a subclass is never equal to a
        // plain TaskInfo.
        if (o == null || getClass() != o.getClass()) return false;

        TaskInfo taskInfo = (TaskInfo) o;

        if (interval != taskInfo.interval) return false;
        if (latency != taskInfo.latency) return false;
        if (alarmCode != taskInfo.alarmCode) return false;
        if (jobId != taskInfo.jobId) return false;
        if (backoffPolicy != taskInfo.backoffPolicy) return false;
        if (networkType != taskInfo.networkType) return false;
        if (periodic != taskInfo.periodic) return false;
        if (maxExecutionDelay != taskInfo.maxExecutionDelay) return false;
        if (requiresCharging != taskInfo.requiresCharging) return false;
        // Reference fields are compared null-safely: two nulls are equal, and null against a
        // non-null value is not.
        if (action != null ? !action.equals(taskInfo.action) : taskInfo.action != null) return false;
        if (description != null ? !description.equals(taskInfo.description) : taskInfo.description != null)
            return false;
        if (alarmReceivingClass != null ? !alarmReceivingClass.equals(taskInfo.alarmReceivingClass) : taskInfo.alarmReceivingClass != null)
            return false;
        return jobServiceClass != null ? jobServiceClass.equals(taskInfo.jobServiceClass) : taskInfo.jobServiceClass == null;

    }

    @Override
    public int hashCode()
    {
        // Uses the usual 31-multiplier hash. Long fields are folded to an int by XORing their high
        // and low 32 bits. For example, interval 0x100000001 becomes 0x100000001 ^ 1 =
        // 0x100000000, which truncates to 0.
        int result = (int) (interval ^ (interval >>> 32));
        result = 31 * result + (int) (latency ^ (latency >>> 32));
        result = 31 * result + (action != null ? action.hashCode() : 0);
        // Bundle does not override hashCode, so this adds the identity hash of the extras
        // instance.
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        result = 31 * result + alarmCode;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (alarmReceivingClass != null ? alarmReceivingClass.hashCode() : 0);
        result = 31 * result + jobId;
        result = 31 * result + backoffPolicy;
        result = 31 * result + networkType;
        result = 31 * result + (periodic ? 1 : 0);
        result = 31 * result + (int) (maxExecutionDelay ^ (maxExecutionDelay >>> 32));
        result = 31 * result + (requiresCharging ? 1 : 0);
        result = 31 * result + (jobServiceClass != null ? jobServiceClass.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "TaskInfo{" +
                "interval=" + interval +
                ", latency=" + latency +
                ", action='" + action + '\'' +
                ", extras=" + extras +
                ", alarmCode=" + alarmCode +
                ", description='" + description + '\'' +
                ", alarmReceivingClass=" + alarmReceivingClass +
                ", jobId=" + jobId +
                ", backoffPolicy=" + backoffPolicy +
                ", networkType=" + networkType +
                ", periodic=" + periodic +
                ", maxExecutionDelay=" + maxExecutionDelay +
                ", requiresCharging=" + requiresCharging +
                ", jobServiceClass=" + jobServiceClass +
                '}';
    }

    /**
     * Boxed fields let an unset value be told apart from one set explicitly, until the constructor
     * applies the defaults. Calling a setter again overwrites the earlier value, and each setter
     * returns this so calls can be chained.
     */
    public static class Builder
    {
        private Integer jobId;
        private Long interval;
        private Long latency;
        private String action;
        private Class<?> alarmReceivingClass;
        private Bundle extras;
        private Integer alarmCode;
        private String description;
        private Integer backoffPolicy;
        private Integer networkType;
        private Boolean periodic;
        private Long maxExecutionDelay;
        private Boolean requiresCharging;
        private Class<?> jobServiceClass;

        public Builder jobId(int jobId)
        {
            this.jobId = jobId;
            return this;
        }

        public Builder interval(long interval)
        {
            this.interval = interval;
            return this;
        }

        public Builder latency(long latency)
        {
            this.latency = latency;
            return this;
        }

        public Builder action(String action)
        {
            this.action = action;
            return this;
        }

        public Builder alarmReceivingClass(Class<?> alarmReceivingClass)
        {
            this.alarmReceivingClass = alarmReceivingClass;
            return this;
        }

        public Builder extras(Bundle extras)
        {
            this.extras = extras;
            return this;
        }

        public Builder alarmCode(int alarmCode)
        {
            this.alarmCode = alarmCode;
            return this;
        }

        public Builder description(String description)
        {
            this.description = description;
            return this;
        }

        /**
         * The annotation is only a lint hint. The int is stored unchanged, even if it is out of
         * range.
         */
        public Builder backoffPolicy(@BackoffPolicy int backoffPolicy)
        {
            this.backoffPolicy = backoffPolicy;
            return this;
        }

        public Builder networkType(@NetworkType int networkType)
        {
            this.networkType = networkType;
            return this;
        }

        public Builder periodic(boolean periodic)
        {
            this.periodic = periodic;
            return this;
        }

        public Builder maxExecutionDelay(long maxExecutionDelay)
        {
            this.maxExecutionDelay = maxExecutionDelay;
            return this;
        }

        public Builder requiresCharging(boolean requiresCharging)
        {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public Builder jobServiceClass(Class<?> jobServiceClass)
        {
            this.jobServiceClass = jobServiceClass;
            return this;
        }

        /**
         * Each call creates a new TaskInfo from the builder's current values, so one builder can
         * produce several tasks that share the same extras Bundle.
         */
        public TaskInfo build()
        {
            return new TaskInfo(this);
        }
    }
}
