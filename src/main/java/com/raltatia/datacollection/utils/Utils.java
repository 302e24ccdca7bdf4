/*
 * Answers process questions for the SDK, plus the install time. The SDK's process is identified by
 * the process that the manifest gives CollectionRoutinesService. The two process checks compare
 * that name with the list the ActivityManager returns: one for the current pid, the other for any
 * entry. A null list answers false in both.
 */
package com.raltatia.datacollection.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.raltatia.datacollection.CollectionRoutinesService;
import com.raltatia.datacollection.RaltaTiaNdcSdk;

import java.util.List;

public class Utils {

    /**
     * The process that the manifest gives the SDK's services.
     */
    private static String sdkProcessName(Context context) {
        // If the service isn't found, the fallback is the package name, which is the app's default
        // process name.
        try {
            return context.getPackageManager().getServiceInfo(
                    new ComponentName(context, CollectionRoutinesService.class), 0).processName;
        } catch (PackageManager.NameNotFoundException e) {
            return context.getPackageName();
        }
    }

    private static List<ActivityManager.RunningAppProcessInfo> runningProcesses(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
    }

    public static boolean isInRaltaTiaProcess(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = runningProcesses(context);
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the entry for this process's own pid counts. If the pid isn't listed, the
                // answer is false.
                if (process.pid == Process.myPid()) {
                    return sdkProcessName(context).equals(process.processName);
                }
            }
        }
        return false;
    }

    public static boolean isSdkProcessRunning(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = runningProcesses(context);
        if (processes != null) {
            // The name is resolved once, before the loop. Any running process carrying it makes
            // the answer true.
            String sdkProcess = sdkProcessName(context);
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (sdkProcess.equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static long getFirstInstallTime() throws PackageManager.NameNotFoundException {
        Context context = RaltaTiaNdcSdk.applicationContext;
        // firstInstallTime is in milliseconds since the epoch. NameNotFoundException is passed on
        // to the caller.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
    }
}
