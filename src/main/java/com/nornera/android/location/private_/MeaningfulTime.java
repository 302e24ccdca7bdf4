/*
 * Holds an hour and minute pair as an immutable value. No range is checked, so any pair of ints is
 * accepted.
 */
package com.nornera.android.location.private_;

public class MeaningfulTime {

    private int hour;
    private int minute;

    public MeaningfulTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MeaningfulTime that = (MeaningfulTime) o;

        if (hour != that.hour) return false;
        return minute == that.minute;
    }

    @Override
    public int hashCode() {
        // Equal pairs always hash alike. For example, hour 8 and minute 30 give 8 * 31 + 30 = 278.
        int result = hour;
        result = 31 * result + minute;
        return result;
    }

    @Override
    public String toString() {
        return "MeaningfulTime{" +
                "hour=" + hour +
                ", minute=" + minute +
                '}';
    }
}
