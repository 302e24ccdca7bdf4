/*
 * Puts a fixed list of static fields of the SDK's classes back to default values through
 * reflection, and reset() is its only entry point. Each entry names a class relative to
 * com.raltatia.datacollection and one static field of it, with an optional "=value" for an int
 * field. reset() walks the list in order and writes false, the int, 0L or null, depending on the
 * field's declared type.
 */
package com.raltatia.datacollection;

import java.lang.reflect.Field;

/** The SDK keeps its state in static fields, which outlive a test in Robolectric's sandbox: each test starts from a fresh process's state. */
final class SdkState {
    /**
     * Each entry is "<class path>.<field>", or "<class path>.<field>=<int>". Nested classes are
     * written with $ (SendAll$Upload) because Class.forName takes binary names, and the last dot
     * always splits off the field. The fields must be static and not final, since Field.set on a
     * static final field throws even after setAccessible.
     */
    private static final String[] FIELDS = {
            "RaltaTiaNdcSdk.applicationContext", "CollectionRoutines.collectionEnabled",
            "routines.RoutineDatabase.instance", "routines.RoutineDatabase.database", "routines.NewRoutineManager.instance",
            "schedules.periodic.AlarmDatabase.instance", "schedules.periodic.AlarmDatabase.database",
            "measurements.MeasurementDatabase.instance", "measurements.MeasurementDatabase.instance2",
            "measurements.CoreSpeedDatabase.instance", "measurements.CoreSpeedDatabase.database",
            "measurements.CoreReportDatabase.instance", "measurements.CoreReportDatabase.database",
            "sending.SendingDatabase.instance", "sending.SendingDatabase.database",
            "configurations.ConfigurationManager.instance", "sending.SendingConfig.instance",
            "sending.SendingConfig.lastSendTime", "sending.SendingConfig.lastSendTimeCache",
            "sending.DailySendingConfig.lastSend", "sending.DailySendingConfig.lastSendCheck", "sending.SendAll$Upload.uploading",
            "measurements.invariable.Installation.deviceIdTime", "measurements.invariable.Installation.collectionSpeed=-1",
            "measurements.invariable.Installation.networkOperator", "measurements.invariable.Installation.phoneType",
            "measurements.CoreSpeedMeasurement.running", "measurements.speedtest.SpeedMeasurement.stopped",
            "measurements.speedtest.SpeedMeasurement$ConnectionInfo.telephonyManager",
            "measurements.speedtest.SpeedMeasurement$ConnectionInfo.connectivityManager",
            "measurements.base.CellInfoMeasurement.telephonyManager", "measurements.base.CellScanMeasurement.telephonyManager",
            "measurements.base.WifiScanMeasurement.wifiManager", "measurements.base.LocationMeasurement.googleApiClient",
            "measurements.base.LocationMeasurementResult.lastResult", "measurements.continuous.SignalStrengthMonitor.instance",
            "schedules.monitors.ScreenOnReceiver.registered", "schedules.monitors.ScreenOffReceiver.registered",
            "schedules.monitors.ShutdownReceiver.registered", "schedules.monitors.PowerConnectedReceiver.sSingleton",
            "schedules.monitors.PowerDisconnectedReceiver.sSingleton", "schedules.monitors.BatteryLowReceiver.sSingleton",
            "schedules.monitors.BatteryOkayReceiver.sSingleton", "schedules.monitors.PhoneCallStartedReceiver.registered",
            "schedules.monitors.PhoneCallEndedReceiver.registered", "schedules.monitors.WifiOnReceiver.registered",
            "schedules.monitors.WifiOffReceiver.registered", "schedules.monitors.WifiConnectedReceiver.registered",
            "schedules.monitors.WifiDisconnectedReceiver.registered", "schedules.monitors.SignificantMotionListener.sSingleton",
    };

    /**
     * The first entry whose class or field does not exist throws ClassNotFoundException or
     * NoSuchFieldException out of here. Every later entry is then left untouched.
     */
    static void reset() throws Exception {
        for (String spec : FIELDS) {
            // Without "=" the split yields a single element, so nameValue.length is 1 and the int
            // default "0" is used below.
            String[] nameValue = spec.split("=");
            int dot = nameValue[0].lastIndexOf('.');
            // Example: "measurements.invariable.Installation.collectionSpeed=-1" is cut at its
            // last dot into the class
            // com.raltatia.datacollection.measurements.invariable.Installation and the field
            // collectionSpeed.
            Field field = Class.forName("com.raltatia.datacollection." + nameValue[0].substring(0, dot))
                    .getDeclaredField(nameValue[0].substring(dot + 1));
            field.setAccessible(true);
            Class<?> type = field.getType();
            // An int field gets the parsed value or 0, so collectionSpeed becomes -1. A "=value"
            // on any other type is ignored. A field of another primitive type cannot take null,
            // and set would throw IllegalArgumentException.
            field.set(null, type == boolean.class ? Boolean.FALSE : type == int.class ? (Object) Integer.valueOf(nameValue.length > 1 ? nameValue[1] : "0")
                    : type == long.class ? (Object) 0L : null);
        }
    }
}
