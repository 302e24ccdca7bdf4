/*
 * Wraps Google Play services queries so callers get false, -1 or null instead of failures when the
 * library or the service is missing. isGooglePlayServicesAvailable is the gate: it computes its
 * answer once and caches it. Every other public method calls it first, then asks DependencyHelper
 * whether the specific library class is loadable before touching it. The advertising methods query
 * AdvertisingIdClient again on each call, and describeErrorCode only feeds the warning log.
 */
package com.nornera.android.core.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nornera.android.core.log.DevLogger;

/**
 * Helper class to make the usage of Google Play Services Library easier.
 */
public final class GooglePlayServicesHelper
{

    /**
     * Null means not yet checked. Once set it is never recomputed, so a false from the first call,
     * even one caused by an exception, lasts for the life of the process.
     */
    private static Boolean available;

    /**
     * Detects if the GooglePlayServicesUtils is available on the client side. </p> If none of these
     * methods are available, it is very difficult for the SDK to provide some features (like for
     * instance, Geofence). </p> If the absence of GooglePlayServicesUtils
     * is detected, please include the following in your build.gradle dependencies:
     * compile 'com.google.android.gms:play-services'
     *
     * @param context application's context
     * @return the API availability
     */
    public static synchronized boolean isGooglePlayServicesAvailable(Context context)
    {
        // The method is synchronized, so only the first caller runs the check and concurrent
        // callers wait for its cached result.
        if (available == null)
        {
            Integer code = null;
            try
            {
                // Set before anything can throw, so the finally block never unboxes a null
                // Boolean.
                available = false;

                // Any exception from this call or the query below is caught and leaves the cached
                // result false.
                Validator.notMainThread("GooglePlayServices isAvailable");

                // Checked by name first, so a missing library gives false and the dependency
                // warning instead of a class-loading error.
                if (DependencyHelper.isClassAvailable("com.google.android.gms.common.GoogleApiAvailability"))
                {
                    code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                    // Only SUCCESS counts; any other code, such as an update being required,
                    // caches false and is logged below.
                    available = (code == ConnectionResult.SUCCESS);
                }

            }
            catch (Exception exception)
            {
                available = false;
            }
            finally
            {
                if (!available)
                {
                    // A null code means the query never ran: the library class was absent or an
                    // exception came first.
                    if (code != null)
                    {
                        String errorCodeDescription = describeErrorCode(code);
                        DevLogger.w("GooglePlayServices access error. GooglePlayServices isAvailable returned error code: " + code +
                                " (" + errorCodeDescription + ")");
                    }
                    else
                    {
                        DevLogger.w("GooglePlayServices access error. Did you add the 'com.google.android.gms:play-services' dependency?");
                    }
                }
            }
        }

        return available;
    }

    public static int getGooglePlayServicesVersion(Context context)
    {
        // Returns the version constant compiled into the linked library, not a value read from the
        // device, or -1 when services are unavailable.
        return isGooglePlayServicesAvailable(context) ? GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE : -1;
    }

    public static boolean isAdvertisingIdClientClassAvailable(Context context)
    {
        return isGooglePlayServicesAvailable(context) &&
                DependencyHelper.isClassAvailable("com.google.android.gms.ads.identifier.AdvertisingIdClient");
    }

    /**
     * Retrieves a Advertising ID Info to Google Play Services, and extract the ID, that is used for
     * ads.
     *
     * @param context application's context.
     * @return The unique Advertising ID Info identifier of the user or null if it is unavailable.
     */
    public static synchronized String getAdvertisingId(Context context)
    {
        String id = null;
        if (isAdvertisingIdClientClassAvailable(context))
        {
            try
            {
                // This call blocks on a connection to the service and is not allowed on the main
                // thread; that failure, like any other, is logged and yields null.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (adInfo != null)
                {
                    id = adInfo.getId();
                }
            }
            catch (Exception exception)
            {
                DevLogger.w("GooglePlayServices access error: Unable to obtain " +
                        "AdvertisingIdClient.getAdvertisingIdInfo()");
            }
        }
        return id;
    }

    /**
     * Indicates the user has the "Limit Ad Tracking" setting enabled.
     *
     * @param context application's context.
     * @return limitAdTracking.
     */
    public static synchronized boolean isLimitAdTrackingEnabled(Context context)
    {
        boolean limitAdTrackingEnabled = false;
        if (isAdvertisingIdClientClassAvailable(context))
        {
            try
            {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (adInfo != null)
                {
                    // The result is false both when the user has not limited tracking and when the
                    // info could not be obtained.
                    limitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                }
            }
            catch (Exception exception)
            {
                DevLogger.w("GooglePlayServices access error: Unable to obtain " +
                        "AdvertisingIdClient.getAdvertisingIdInfo()");
            }
        }
        return limitAdTrackingEnabled;
    }

    public static boolean isGeofenceClassAvailable(Context context)
    {
        return isGooglePlayServicesAvailable(context) &&
                DependencyHelper.isClassAvailable("com.google.android.gms.location.Geofence");
    }

    private static String describeErrorCode(int code)
    {
        String description;

        // Maps ConnectionResult codes to text for the log only; SUCCESS has no case because this
        // runs only after the check failed.
        switch (code)
        {
            case ConnectionResult.API_UNAVAILABLE:
            {
                description = "API Unavailable";
                break;
            }
            case ConnectionResult.CANCELED:
            {
                description = "Canceled";
                break;
            }
            case ConnectionResult.DEVELOPER_ERROR:
            {
                description = "Developer error";
                break;
            }
            case ConnectionResult.SERVICE_MISSING:
            {
                description = "Service Missing";
                break;
            }
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            {
                description = "Service Version Update Required";
                break;
            }
            case ConnectionResult.SERVICE_DISABLED:
            {
                description = "Service Disabled";
                break;
            }
            case ConnectionResult.SIGN_IN_REQUIRED:
            {
                description = "Sign in Required";
                break;
            }
            case ConnectionResult.INVALID_ACCOUNT:
            {
                description = "Invalid Account";
                break;
            }
            case ConnectionResult.RESOLUTION_REQUIRED:
            {
                description = "Resolution Required";
                break;
            }
            case ConnectionResult.NETWORK_ERROR:
            {
                description = "Network Error";
                break;
            }
            case ConnectionResult.INTERNAL_ERROR:
            {
                description = "Internal Error";
                break;
            }
            case ConnectionResult.SERVICE_INVALID:
            {
                description = "Service Invalid";
                break;
            }
            case ConnectionResult.INTERRUPTED:
            {
                description = "Interrupted";
                break;
            }
            case ConnectionResult.TIMEOUT:
            {
                description = "Timeout";
                break;
            }
            case ConnectionResult.LICENSE_CHECK_FAILED:
            {
                description = "License check failed";
                break;
            }
            case ConnectionResult.SIGN_IN_FAILED:
            {
                description = "Sign in Failed";
                break;
            }
            case ConnectionResult.SERVICE_UPDATING:
            {
                description = "Service Updating";
                break;
            }
            default:
            {
                description = "Unknown Code";
            }
        }

        return description;
    }

}
