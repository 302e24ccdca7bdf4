/*
 * Holds what AlarmHelper needs to build and schedule a broadcast alarm: receiver class, action,
 * extras, first delay, repeat interval and a description. Instances come from the nested Builder,
 * either directly or through fromTaskInfo. fromTaskInfo copies only the alarm-related fields of a
 * TaskInfo and drops the job fields and the periodic flag. Whether the alarm repeats depends only
 * on whether interval is positive.
 */
package com.nornera.android.core.schedulers.alarm;

import android.os.Bundle;

import com.nornera.android.core.schedulers.TaskInfo;

public class AlarmInfo
{
    private String action;
    private Class<?> receiver;
    private String description;
    private long latency;
    private long interval;
    /**
     * Added to the broadcast intent when non-null. This field is left out of both equals and
     * hashCode.
     */
    private Bundle extras;

    /**
     * @param builder Builder used by instance
     */
    AlarmInfo(Builder builder)
    {
        // An unset latency or interval becomes 0, meaning the alarm fires immediately and does not
        // repeat.
        this.latency = builder.latency != null ? builder.latency : 0;
        this.interval = builder.interval != null ? builder.interval : 0;
        this.action = builder.action;
        this.receiver = builder.receiver;
        this.description = builder.description;
        this.extras = builder.extras;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AlarmInfo alarmInfo = (AlarmInfo) o;

        if (latency != alarmInfo.latency) return false;
        if (interval != alarmInfo.interval) return false;
        if (action != null ? !action.equals(alarmInfo.action) : alarmInfo.action != null) return false;
        if (receiver != null ? !receiver.equals(alarmInfo.receiver) : alarmInfo.receiver != null) return false;
        // Reference fields are compared null-safely, as in TaskInfo.equals.
        return description != null ? description.equals(alarmInfo.description) : alarmInfo.description == null;
    }

    @Override
    public int hashCode()
    {
        // Hashes exactly the fields that equals compares, so equal instances always get equal
        // hashes.
        int result = action != null ? action.hashCode() : 0;
        result = 31 * result + (receiver != null ? receiver.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (int) (latency ^ (latency >>> 32));
        result = 31 * result + (int) (interval ^ (interval >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "AlarmInfo{" +
                "action='" + action + '\'' +
                ", receiverClass=" + (receiver != null ? receiver.getName() : "null") +
                ", description='" + description + '\'' +
                ", latency=" + latency +
                ", interval=" + interval +
                ", extras=" + extras +
                '}';
    }

    public String getAction()
    {
        return action;
    }

    public Class<?> getReceiver()
    {
        return receiver;
    }

    public String getDescription()
    {
        return description;
    }

    public long getInterval()
    {
        return interval;
    }

    public long getLatency()
    {
        return latency;
    }

    public Bundle getExtras() { return extras; }

    /**
     * Package-private, since AlarmHelper's choice between setRepeating and set is its only use. An
     * interval of zero or less gives a one-shot alarm; for example, interval 60000 repeats every
     * minute.
     */
    boolean isRepeating()
    {
        return interval > 0;
    }

    /**
     * TaskInfo has already set unset latency and interval to 0, so here both are always explicit
     * values and never null.
     */
    public static AlarmInfo fromTaskInfo(TaskInfo taskInfo)
    {
        return new Builder()
                .setInterval(taskInfo.getInterval())
                .setLatency(taskInfo.getLatency())
                .setAction(taskInfo.getAction())
                .setDescription(taskInfo.getDescription())
                .setReceiver(taskInfo.getAlarmReceivingClass())
                .setExtras(taskInfo.getExtras())
                .build();
    }

    /**
     * Fields can be assigned directly as well as through the setters; latency is package-private,
     * unlike the others. A null Long means the value was not set.
     */
    public static class Builder
    {
        public String action;
        public Class<?> receiver;
        public String description;
        Long latency;
        public Long interval;
        public Bundle extras;

        /**
         * No check is made on any combination of values. The new AlarmInfo copies the current
         * values, so later setter calls do not change it.
         */
        public AlarmInfo build()
        {
            return new AlarmInfo(this);
        }

        public Builder setAction(String action)
        {
            this.action = action;
            return this;
        }

        public Builder setReceiver(Class<?> receiver)
        {
            this.receiver = receiver;
            return this;
        }

        public Builder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        public Builder setLatency(long latency)
        {
            this.latency = latency;
            return this;
        }

        public Builder setInterval(long interval)
        {
            this.interval = interval;
            return this;
        }

        public Builder setExtras(Bundle extras)
        {
            this.extras = extras;
            return this;
        }

    }
}
