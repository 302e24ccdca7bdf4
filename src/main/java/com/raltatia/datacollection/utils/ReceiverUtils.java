/*
 * Switches manifest-declared receivers on or off through the package manager, rather than
 * registering them on a context. The setting stays in force until it is changed again, across
 * process restarts as well.
 */
package com.raltatia.datacollection.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;

/**
 * Turns the SDK's manifest receivers on and off, so that their broadcasts reach the app only while
 * a routine listens for them.
 */
public class ReceiverUtils {

    /**
     * Only the receiver's class matters: the component is named after it, so any instance switches
     * the same manifest entry. DONT_KILL_APP keeps the app's process alive when the state changes.
     */
    private static void setEnabled(BroadcastReceiver receiver, boolean enabled) {
        RaltaTiaNdcSdk.applicationContext.getPackageManager().setComponentEnabledSetting(
                new ComponentName(RaltaTiaNdcSdk.applicationContext, receiver.getClass()),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void registerReceiver(BroadcastReceiver receiver) {
        setEnabled(receiver, true);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        setEnabled(receiver, false);
    }
}
