/*
 * Reads build constants; the OS string is the release plus the SDK level, such as 9 (28).
 */
package zen;

import android.os.Build;

/**
 * The device's part of a card's debug info.
 */
public final class DeviceInfo {
    private DeviceInfo() {}

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }
}
