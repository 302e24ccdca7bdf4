/*
 * Groups the SDK's precondition helpers: argument checks that return the checked value or throw,
 * checks of the Android API level, permissions and manifest entries, and checks of authentication
 * data. Throwing helpers such as sdkVersion, manifest, libraryDependencies and tokenAccess are
 * meant to be called at setup, before the SDK relies on what they verify. The boolean helpers only
 * answer and never throw.
 */
package com.nornera.android.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;

import com.nornera.android.core.communication.AuthenticationId;
import com.nornera.android.core.communication.AuthenticationToken;
import com.nornera.android.core.exception.InvalidAndroidSDKVersion;

import java.util.List;
import java.util.Map;

/**
 * Argument, platform and manifest checks of the SDK. The notX and isNotNegative checks throw
 * IllegalArgumentException (IllegalStateException for the thread and manifest checks); the isX
 * checks answer.
 */
public final class Validator
{
    /** Oldest Android API level the SDK runs on (Module logs it as the minimum). */
    public static final int MIN_SDK_VERSION = 14;

    private Validator()
    {
    }

    /**
     * Returns the value, so a caller can check and assign in one expression.
     */
    public static <T> T notNull(T value, String name)
    {
        if (value == null)
        {
            throw new IllegalArgumentException(name + " must not be null");
        }
        return value;
    }

    public static String notNullNorEmpty(String value, String name)
    {
        // Only null and "" fail; a string of spaces passes.
        if (isNullOrEmpty(value))
        {
            throw new IllegalArgumentException(name + " must not be null nor empty");
        }
        return value;
    }

    /**
     * Zero passes. The method never returns false: it either returns true or throws.
     */
    public static boolean isNotNegative(long value, String name)
    {
        if (value < 0)
        {
            throw new IllegalArgumentException(name + " must not be negative");
        }
        return true;
    }

    public static boolean isNullOrEmpty(String value)
    {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(java.util.Collection<?> value)
    {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> value)
    {
        return value == null || value.isEmpty();
    }

    public static boolean isValidHttpUrl(String url)
    {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isMainThread()
    {
        // On a thread without a Looper, myLooper() returns null, so the result is false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void notMainThread(String message)
    {
        if (isMainThread())
        {
            throw new IllegalStateException(message);
        }
    }

    public static boolean isValidSDKVersion()
    {
        return Build.VERSION.SDK_INT >= MIN_SDK_VERSION;
    }

    /** Throws when the device runs an Android version older than the SDK supports. */
    public static void sdkVersion()
    {
        if (!isValidSDKVersion())
        {
            throw new InvalidAndroidSDKVersion("Android API level " + Build.VERSION.SDK_INT + " is below " + MIN_SDK_VERSION);
        }
    }

    public static boolean isAboveAndroid8()
    {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.O;
    }

    /**
     * These helpers compare raw API numbers: 18, 19 and 22 pass from that level up, and
     * isBelowAndroid23 is true up to 22.
     */
    public static boolean isAboveOrEqualsToAndroid18()
    {
        return Build.VERSION.SDK_INT >= 18;
    }

    public static boolean isAboveOrEqualsToAndroid19()
    {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isAboveOrEqualsToAndroid22()
    {
        return Build.VERSION.SDK_INT >= 22;
    }

    public static boolean isBelowAndroid23()
    {
        return Build.VERSION.SDK_INT < 23;
    }

    /** Whether the app targets an API level above the given one. */
    public static boolean targetsAboveVersion(Context context, int version)
    {
        ApplicationInfo info = context.getApplicationInfo();
        // The comparison is strict: a target of 23 passes for version 22 but not for 23. A missing
        // ApplicationInfo counts as false.
        return info != null && info.targetSdkVersion > version;
    }

    public static boolean isPermissionEnabled(Context context, String permission)
    {
        // Outside an incoming IPC call, this checks the app's own grant.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasLegacyStorageAccess(Context context)
    {
        return isPermissionEnabled(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasStorageAccess(Context context)
    {
        // From API 29 on, this answers true without looking at the legacy write permission.
        return Build.VERSION.SDK_INT >= 29 || hasLegacyStorageAccess(context);
    }

    /** Whether the manifest declares the receiver class with an intent filter for the action. */
    public static boolean isReceiverRegistered(Context context, Class<?> receiver, String action)
    {
        // Limiting the intent to the app's own package keeps receivers from other apps out of the
        // match.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers != null)
        {
            for (ResolveInfo info : receivers)
            {
                // Matches the fully qualified class name against the component name resolved from
                // the manifest.
                if (info.activityInfo != null && receiver.getName().equals(info.activityInfo.name))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /** Throws when the manifest lacks the activities that the SDK starts. */
    public static void manifest(Context context)
    {
        // Stops at the first missing activity, so only that one is named in the error.
        for (String activity : new String[]{"in.ubee.api.ads.AdActivity", "com.nornera.android.core.NorneRaActivity"})
        {
            try
            {
                context.getPackageManager().getActivityInfo(new android.content.ComponentName(context, activity), 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                throw new IllegalStateException("The AndroidManifest.xml must declare " + activity);
            }
        }
    }

    /** Throws when the support annotations the SDK is built with are missing from the app. */
    public static void libraryDependencies()
    {
        if (!DependencyHelper.isClassAvailable("android.support.annotation.NonNull"))
        {
            throw new IllegalStateException("The app must bundle the Android support annotations");
        }
    }

    public static boolean clientId(AuthenticationId id)
    {
        // Answers instead of throwing: a null id or an empty client id gives false.
        return id != null && !isNullOrEmpty(id.getClientId());
    }

    /** Throws unless the token carries the client id and secret its authentication needs. */
    public static void tokenAccess(AuthenticationToken token)
    {
        // The token is checked before its getters are called, so a null token gets its own message
        // instead of a NullPointerException.
        notNull(token, "Authentication token");
        notNullNorEmpty(token.getClientId(), "Client id");
        notNullNorEmpty(token.getSecret(), "Client secret");
    }
}
