/*
 * Static checks run while the location SDK starts, split into hard requirements that throw and
 * manifest checks that only write developer warnings. checkRequirements fails first on the SDK
 * version, then on a missing client id. validateManifest runs the core manifest validation, then
 * warns about optional permissions and a missing service. Every permission check goes through
 * Validator.isPermissionEnabled.
 */
package com.nornera.android.location.private_;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.nornera.android.core.communication.exception.UnauthorizedException;
import com.nornera.android.core.exception.InvalidAndroidSDKVersion;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.NorneRaService;
import com.nornera.android.location.LocationReceiver;

public final class LocationChecks {

    public static void checkRequirements(Context context) throws InvalidAndroidSDKVersion, UnauthorizedException
    {
        // The version check throws before authorization is checked, so an unsupported device
        // reports the version error even when no client id is set.
        Validator.sdkVersion();
        if (!isAuthorized(context)) {
            throw new UnauthorizedException("You must register your application for ads before using this service");
        }
    }

    public static boolean isAuthorized (Context context)
    {
        // Authorization means the shared AuthenticationId holds a client id that Validator
        // accepts; reading it creates the default instance if none exists yet.
        return Validator.clientId(AuthenticationIdProvider.getAuthenticationId(context));
    }

    public static boolean isServiceRegistered(Context context)
    {
        // The service counts as registered when the package manager resolves at least one service
        // for an explicit intent to that class.
        return context.getPackageManager().queryIntentServices( new Intent( context, NorneRaService.class ),
                PackageManager.MATCH_DEFAULT_ONLY ).size() > 0;
    }

    public static void warnIfServiceMissing(Context context)
    {
        if (!isServiceRegistered(context)) {
            DevLogger.w("Missing optional Service: " + NorneRaService.class.getName()
                    + ". It's recommended to include the service in your AndroidManifest file for better performance");
        }
    }

    public static void warnMissingPermissions(Context context)
    {
        if (!hasWifiStatePermission(context)) {
            DevLogger.w("Missing optional permission: android.permission.ACCESS_WIFI_STATE. It's recommended to include the permission in your AndroidManifest file for better performance");
        }

        if (!hasChangeWifiPermission(context)) {
            DevLogger.w("Missing optional permission: android.permission.CHANGE_WIFI_STATE. It's recommended to include the permission in your AndroidManifest file for better performance");
        }

        // The location-permission warning is checked only below API 23, and it fires only when
        // both fine and coarse location are missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_FINE_LOCATION) && !Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                DevLogger.w("Missing optional permission: " + Manifest.permission.ACCESS_FINE_LOCATION + " | " + Manifest.permission.ACCESS_COARSE_LOCATION
                        + ". It's recommended to include either permission in your AndroidManifest file for better performance");
            }
        }
    }

    public static boolean isLocationReceiverRegistered(Context context)
    {
        // Checks that LocationReceiver is declared for the boot-completed broadcast.
        return Validator.isReceiverRegistered(context, LocationReceiver.class, Intent.ACTION_BOOT_COMPLETED);
    }

    public static boolean hasWifiStatePermission(Context context)
    {
        return Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_WIFI_STATE);
    }

    public static boolean hasChangeWifiPermission(Context context)
    {
        return Validator.isPermissionEnabled(context, Manifest.permission.CHANGE_WIFI_STATE);
    }

    public static boolean hasBootPermission(Context context)
    {
        return Validator.isPermissionEnabled(context, Manifest.permission.RECEIVE_BOOT_COMPLETED);
    }

    public static void validateManifest(Context context)
    {
        Validator.manifest(context);
        warnMissingPermissions(context);
        warnIfServiceMissing(context);
    }

    public static void checkLibraryDependencies() {
        Validator.libraryDependencies();
    }
}
