/*
 * Static helpers that read device facts. These are Build constants, a random installation id kept
 * in shared preferences, the Play services advertising id and tracking flag, installed package
 * names, and carrier and country values from a TelephonyManager. The class also checks which
 * activities can open an intent. The carrier helpers wrap their value in a list that is empty when
 * there is nothing to report.
 */
package com.nornera.android.core.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nornera.android.core.communication.JSONMapping;
import com.nornera.android.core.communication.SharedPreferencesMapping;
import com.nornera.android.core.util.GooglePlayServicesHelper;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * What the SDK reports about the device: build names, identifiers, carriers, installed apps and
 * which apps can open an intent.
 */
public final class Device
{
    /**
     * Read from Build once, when the class loads.
     */
    public static final int ANDROID_VERSION_CODE = Build.VERSION.SDK_INT;

    public static final String INDUSTRIAL_DESIGN_NAME = Build.DEVICE;

    public static final String MANUFACTURER = Build.MANUFACTURER;

    public static final String MODEL = Build.MODEL;

    private Device()
    {
    }

    /**
     * The SDK's own id of this installation: made once at random and kept in the app's
     * preferences.
     */
    public static synchronized String getDeviceId(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(SharedPreferencesMapping.Device.KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString(JSONMapping.Device.KEY_DEVICE_ID, null);
        // Only the first call makes an id. It is synchronized so two threads in this process
        // cannot each create and store a different one.
        if (id == null)
        {
            id = UUID.randomUUID().toString();
            // apply writes asynchronously, but later reads of the same preferences already see the
            // new value.
            preferences.edit().putString(JSONMapping.Device.KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /** Play services' advertising id, or null where it can't be had (or on the main thread). */
    public static String getGoogleAdvertisingId(Context context)
    {
        // On the main thread it returns null without calling the helper.
        return Validator.isMainThread() ? null : GooglePlayServicesHelper.getAdvertisingId(context);
    }

    /** The advertising id where there is one, else the SDK's own device id. */
    public static String getAdOrDeviceId(Context context)
    {
        String id = getGoogleAdvertisingId(context);
        // Falls back to the stored random id, so the result is never null.
        return id != null ? id : getDeviceId(context);
    }

    public static boolean isAdTrackingEnabled(Context context)
    {
        // On the main thread it returns true without asking; elsewhere it is the opposite of the
        // helper's limit-tracking flag.
        return Validator.isMainThread() || !GooglePlayServicesHelper.isLimitAdTrackingEnabled(context);
    }

    public static Set<String> getInstalledPackageNames(Context context)
    {
        Set<String> names = new HashSet<>();
        // Flag 0 asks for no extra info; the set drops duplicate names.
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0))
        {
            names.add(info.packageName);
        }
        return names;
    }

    public static List<String> getSimCountryISO(TelephonyManager manager)
    {
        // A null manager or an empty value gives an empty list; otherwise the list has one entry.
        return listOf(manager != null ? manager.getSimCountryIso() : null);
    }

    public static List<String> getNetworkCountryISO(TelephonyManager manager)
    {
        return listOf(manager != null ? manager.getNetworkCountryIso() : null);
    }

    public static List<String> getSimCarrierName(TelephonyManager manager)
    {
        return listOf(manager != null ? manager.getSimOperatorName() : null);
    }

    public static List<String> getNetworkCarrierName(TelephonyManager manager)
    {
        return listOf(manager != null ? manager.getNetworkOperatorName() : null);
    }

    public static boolean canHandleIntent(Context context, Intent intent)
    {
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities != null && !activities.isEmpty();
    }

    public static boolean canHandleIntentForUri(Context context, String uri)
    {
        // A null or empty uri is false before any intent is built.
        return !Validator.isNullOrEmpty(uri) && canHandleIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /**
     * Whether only browsers open the uri: some app opens it, and every app that opens it also
     * opens a plain web page.
     */
    public static boolean canHandleIntentForUriOnlyOnBrowserApp(Context context, String uri)
    {
        if (Validator.isNullOrEmpty(uri))
        {
            return false;
        }
        PackageManager manager = context.getPackageManager();
        // Uses flag 0 here, unlike canHandleIntent, so activities outside the default category
        // count too.
        List<ResolveInfo> handlers = manager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), 0);
        Set<String> browsers = new HashSet<>();
        for (ResolveInfo info : manager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0))
        {
            browsers.add(info.activityInfo.packageName);
        }
        for (ResolveInfo info : handlers)
        {
            // For example, with handlers in packages A and B and browsers {A, C}, B is not a
            // browser, so the result is false; handlers only in A give true.
            if (!browsers.contains(info.activityInfo.packageName))
            {
                return false;
            }
        }
        // With no handlers the loop is skipped and the result is false.
        return !handlers.isEmpty();
    }

    /**
     * Turns one value into a list, leaving out null and empty strings.
     */
    private static List<String> listOf(String value)
    {
        List<String> list = new ArrayList<>();
        if (!Validator.isNullOrEmpty(value))
        {
            list.add(value);
        }
        return list;
    }
}
