/*
 * Takes a snapshot of the telephony ServiceState once, in the constructor. It exposes the snapshot
 * as two columns, the state code and the roaming flag. Both are null when no snapshot could be
 * taken, and no schedule event is raised.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.DbUtils;
import com.raltatia.datacollection.utils.PermissionUtils;

/**
 * The voice service state of a SIM (ServiceState.STATE_*) and whether it roams. Null where the
 * device gives no service state (no permission, no radio).
 */
public class ServiceStateMeasurementResult implements Saveable {
    private ServiceState serviceState;

    public enum SaveableField implements DbField {
        SS_STATE(Integer.class), SS_ROAMING(Boolean.class);

        final Class type;

        SaveableField(Class type) {
            this.type = type;
        }

        @Override
        public final Class getType() {
            return type;
        }
    }

    public ServiceStateMeasurementResult(TelephonyManager telephonyManager) {
        // getServiceState is read only on API 26 and up, and only with both phone-state and
        // location permission; otherwise serviceState stays null.
        if (Build.VERSION.SDK_INT >= 26 && PermissionUtils.hasPhoneStatePermission() && PermissionUtils.hasLocationPermission()) {
            try {
                // A SecurityException, such as one from a permission revoked after the check, is
                // swallowed and leaves the snapshot null.
                serviceState = telephonyManager.getServiceState();
            } catch (SecurityException ignored) {
            }
        }
    }

    public Object getValue(SaveableField field) {
        if (serviceState == null) {
            return null;
        }
        // A two-way choice: SS_STATE gives the state int, and every other field gives the roaming
        // boolean.
        return field == SaveableField.SS_STATE ? (Object) serviceState.getState() : (Object) serviceState.getRoaming();
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        for (SaveableField field : SaveableField.values()) {
            DbUtils.putValue(values, field.getColumnName(), getValue(field));
        }
        return values;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.EMPTY;
    }
}
