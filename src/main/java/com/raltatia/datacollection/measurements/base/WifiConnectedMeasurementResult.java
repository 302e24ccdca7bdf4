/*
 * Holds the active network's type and derives from it whether the connection is Wi-Fi, turning the
 * type into a stored column and the flag into a schedule event. setConnectionType must run before
 * either output means anything: until then both fields are null, the column is stored as null and
 * getEvent reports WIFI_DISCONNECTED.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.net.ConnectivityManager;

import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.utils.DbField;

/**
 * The type of the active network (a ConnectivityManager.TYPE_*, -1 for none), and whether it is
 * Wi-Fi; null while unknown (no permission).
 */
public class WifiConnectedMeasurementResult implements Saveable {
    public Integer connectionType;
    public Boolean connected;

    public enum SaveableField implements DbField {
        ACTIVE_NETWORK_TYPE;

        @Override
        public final Class getType() {
            return Integer.class;
        }
    }

    void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
        // Any type other than TYPE_WIFI, -1 for no network included, gives false. Only the type
        // reaches the row; this flag feeds getEvent alone.
        this.connected = connectionType == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        values.put(SaveableField.ACTIVE_NETWORK_TYPE.getColumnName(), connectionType);
        return values;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        // Boolean.TRUE.equals avoids unboxing a null flag.
        return Boolean.TRUE.equals(connected) ? ScheduleManager.Event.WIFI_CONNECTED : ScheduleManager.Event.WIFI_DISCONNECTED;
    }
}
