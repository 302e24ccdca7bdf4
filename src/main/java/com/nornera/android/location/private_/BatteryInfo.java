/*
 * Turns the platform's battery broadcast into a compact, comparable record. fromIntent runs five
 * readers that each pull one extra from the intent, translate platform constants into this class's
 * own codes (health 1–7, plugged 8–10, status 11–15) and set them on a Builder only when the extra
 * holds a usable value. The private constructor then copies only the values that were set. toMap
 * and toString turn those codes back into text, and any field left at 0 gives no map entry and an
 * empty name.
 */
package com.nornera.android.location.private_;

import android.content.Intent;
import android.os.BatteryManager;
import android.support.annotation.VisibleForTesting;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A class for holding battery information.
 */
public class BatteryInfo {

    /**
     * Internal health code 1–7 as assigned by readHealth, or 0 when the intent had no health
     * extra.
     */
    @VisibleForTesting
    int health;
    /**
     * Internal plug code 8–10 from readPlugged, or 0 when the device was not plugged in.
     */
    @VisibleForTesting
    int plugged;
    /**
     * Internal status code 11–15 from readStatus, or 0 when the status extra was missing.
     */
    @VisibleForTesting
    int status;
    /**
     * Charge as a fraction of the battery scale, for example 0.45 for level 45 of 100; 0 when not
     * set.
     */
    @VisibleForTesting
    float level;
    /**
     * Raw temperature extra as reported by the platform, for example 312 stays 312; 0 when missing
     * or not positive.
     */
    @VisibleForTesting
    int temperature;

    /**
     * Builder fields are boxed, so a null means the reader skipped that value and the primitive
     * field keeps its default 0.
     */
    private BatteryInfo(Builder builder) {
        if (builder.health != null) {
            this.health = builder.health;
        }

        if (builder.plugged != null) {
            this.plugged = builder.plugged;
        }

        if (builder.status != null) {
            this.status = builder.status;
        }

        if (builder.level != null) {
            this.level = builder.level;
        }

        if (builder.temperature != null) {
            this.temperature = builder.temperature;
        }
    }

    /**
     * level and temperature are always present. The health, plugged_method and status keys are
     * added only for codes in their known ranges, so a value of 0 leaves the key out. For example,
     * health 3, plugged 0 and status 11 give level, temperature, health "good" and status
     * "charging", with no plugged_method.
     */
    public Map<String, Serializable> toMap() {
        Map<String, Serializable> map = new HashMap<>();
        map.put("level", level);
        map.put("temperature", temperature);
        switch (health) {
            case 1:
                map.put("health", "cold");
                break;
            case 2:
                map.put("health", "dead");
                break;
            case 3:
                map.put("health", "good");
                break;
            case 4:
                map.put("health", "overheat");
                break;
            case 5:
                map.put("health", "over_voltage");
                break;
            case 6:
                map.put("health", "unknown");
                break;
            case 7:
                map.put("health", "unspecified_failure");
                break;
        }
        switch (plugged) {
            case 8:
                map.put("plugged_method", "ac");
                break;
            case 9:
                map.put("plugged_method", "usb");
                break;
            case 10:
                map.put("plugged_method", "wireless");
                break;
        }
        switch (status) {
            case 11:
                map.put("status", "charging");
                break;
            case 12:
                map.put("status", "discharging");
                break;
            case 13:
                map.put("status", "full");
                break;
            case 14:
                map.put("status", "not_charging");
                break;
            case 15:
                map.put("status", "unknown");
                break;
        }
        return map;
    }

    /**
     * Each reader writes a different builder field, so their order does not change the result. The
     * intent must be non-null because every reader calls getIntExtra on it.
     */
    public static BatteryInfo fromIntent(Intent intent) {
        BatteryInfo.Builder builder = new BatteryInfo.Builder();

        readHealth(intent, builder);
        readPlugged(intent, builder);
        readStatus(intent, builder);
        readLevel(intent, builder);
        readTemperature(intent, builder);

        return builder.build();
    }

    private static void readTemperature(Intent intent, Builder builder) {
        // The 0 default also marks a missing extra, so only positive readings are stored; zero or
        // below leaves temperature at 0.
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        if (temperature > 0) {
            builder.setTemperature(temperature);
        }
    }

    private static void readLevel(Intent intent, Builder builder) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level is divided by scale in float arithmetic, so 45 / 100 gives 0.45. A result that is
        // zero or negative is not stored, and the field stays 0.
        float levelRatio = ((float) level) / ((float) scale);
        if (levelRatio > 0) {
            builder.setLevel(levelRatio);
        }
    }

    private static void readStatus(Intent intent, Builder builder) {
        // -1 marks a missing extra, which leaves status unset. Every other value is mapped, and
        // values with no case here, such as BATTERY_STATUS_UNKNOWN, fall through to 15.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        if (status != -1) {
            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    status = 11;
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    status = 12;
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    status = 14;
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    status = 13;
                    break;
                default:
                    status = 15;
                    break;
            }
            builder.setStatus(status);
        }
    }

    private static void readPlugged(Intent intent, Builder builder) {
        // 0 means not plugged in, so plugged stays 0 and toMap leaves out plugged_method.
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        if (plugged != 0) { // If we are plugged, report which method/how
            switch (plugged) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    plugged = 8;
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    plugged = 9;
                    break;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    plugged = 10;
                    break;
                // Plug types other than AC, USB and wireless are reported as 8, the same code as
                // AC.
                default:
                    plugged = 8;
                    break;
            }
            builder.setPlugged(plugged);
        }
    }

    private static void readHealth(Intent intent, Builder builder) {
        // 0 marks a missing health extra. Values with no case here, including
        // BATTERY_HEALTH_UNKNOWN, map to 6.
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        if (health != 0) {
            switch (health) {
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    health = 7;
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    health = 2;
                    break;
                case BatteryManager.BATTERY_HEALTH_COLD:
                    health = 1;
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    health = 5;
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    health = 4;
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    health = 3;
                    break;
                default:
                    health = 6;
                    break;
            }
            builder.setHealth(health);
        }
    }

    /**
     * Compares the stored internal codes, not the original platform values. Float.compare is used
     * for level so that two NaN levels count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BatteryInfo that = (BatteryInfo) o;

        return health == that.health
                && plugged == that.plugged
                && status == that.status
                && Float.compare(that.level, level) == 0
                && temperature == that.temperature;
    }

    /**
     * Mixes the same five fields that equals checks, so equal objects get the same hash.
     */
    @Override
    public int hashCode() {
        int result = health;
        result = 31 * result + plugged;
        result = 31 * result + status;
        result = 31 * result + (level != +0.0f ? Float.floatToIntBits(level) : 0);
        result = 31 * result + temperature;
        return result;
    }

    @Override
    public String toString() {
        return "BatteryInfo{" +
                "batteryHealth=" + getHealthName() +
                ", batteryPlugged=" + getPluggedName() +
                ", batteryStatus=" + getStatusName() +
                ", level=" + level +
                ", temperature=" + temperature +
                '}';
    }

    /**
     * Reverses the code assignment in readHealth, returning an empty string for 0 or any code
     * outside 1–7.
     */
    private String getHealthName() {
        return health == 1
                ? "BATTERY_HEALTH_COLD" : health == 2
                ? "BATTERY_HEALTH_DEAD" : health == 3
                ? "BATTERY_HEALTH_GOOD" : health == 4
                ? "BATTERY_HEALTH_OVERHEAT" : health == 5
                ? "BATTERY_HEALTH_OVER_VOLTAGE" : health == 6
                ? "BATTERY_HEALTH_UNKNOWN" : health == 7
                ? "BATTERY_HEALTH_UNSPECIFIED_FAILURE" : "";
    }


    /**
     * Codes 8–10 map to plug names; 0 (not plugged) gives an empty string.
     */
    private String getPluggedName() {
        return plugged == 8
                ? "BATTERY_PLUGGED_AC" : plugged == 9
                ? "BATTERY_PLUGGED_USB" : plugged == 10
                ? "BATTERY_PLUGGED_WIRELESS" : "";
    }

    /**
     * Codes 11–15 map to status names; 0 (no status extra) gives an empty string.
     */
    private String getStatusName() {
        return status == 11
                ? "BATTERY_STATUS_CHARGING" : status == 12
                ? "BATTERY_STATUS_DISCHARGING" : status == 13
                ? "BATTERY_STATUS_FULL" : status == 14
                ? "BATTERY_STATUS_NOT_CHARGING" : status == 15
                ? "BATTERY_STATUS_UNKNOWN" : "";
    }

    /**
     * Collects optional values for BatteryInfo. A field stays null until its setter runs, and
     * build passes the builder to the private constructor, which reads the fields directly. Each
     * setter returns the builder so calls can be chained, and calling a setter twice keeps the
     * last value.
     */
    public static class Builder {
        Integer health;
        Integer plugged;
        Integer status;
        Float level;
        Integer temperature;

        public BatteryInfo build() {
            return new BatteryInfo(this);
        }

        public Builder setHealth(int health) {
            this.health = health;
            return this;
        }

        public Builder setPlugged(int plugged) {
            this.plugged = plugged;
            return this;
        }

        public Builder setStatus(int status) {
            this.status = status;
            return this;
        }

        public Builder setLevel(float level) {
            this.level = level;
            return this;
        }

        public Builder setTemperature(int temperature) {
            this.temperature = temperature;
            return this;
        }
    }
}
