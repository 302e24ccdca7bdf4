/*
 * Answers connectivity questions from the system ConnectivityManager's active network. The static
 * methods take an explicit, non-null Context. The instance methods and the no-argument
 * validateNetworkAvailable use the context stored in AppContext, which the constructor overwrites.
 */
package com.nornera.android.core.communication.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.communication.exception.NetworkUnavailableException;
import com.nornera.android.core.util.Validator;

/**
 * Class with helper methods for network information, like a wrapper for
 * {@link NetworkInfo} object, and validation using context from service if
 * the method is not static.
 * <p/>
 * Requires permission android.permission.ACCESS_NETWORK_STATE.
 */

public final class NetworkAccessTools
{
    public NetworkAccessTools( Context context )
    {
        // Replaces the shared application context for all AppContext users, not only for this
        // instance.
        AppContext.set( context );
    }

    public boolean isNetworkAvailable()
    {
        return NetworkAccessTools.isNetworkAvailable( AppContext.get() );
    }

    public boolean isConnectedViaWifi()
    {
        return NetworkAccessTools.isConnectedViaWifi( AppContext.get() );
    }

    public NetworkInfo getActiveNetworkInfo()
    {
        return NetworkAccessTools.getActiveNetworkInfo( AppContext.get() );
    }

    public static void validateNetworkAvailable() throws NetworkUnavailableException
    {
        NetworkAccessTools.validateNetworkAvailable( AppContext.get() );
    }

    public static boolean isNetworkAvailable( Context context )
    {
        Validator.notNull(context, "Context");

        NetworkInfo networkInfo = getActiveNetworkInfo( context );
        // A network that is still connecting counts as available; no active network yields null
        // info and false.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    public static boolean isConnectedViaWifi( Context context )
    {
        Validator.notNull(context, "Context");

        NetworkInfo networkInfo = getActiveNetworkInfo( context );
        // Requires the active network to be Wi-Fi, so a connected mobile network returns false.
        return (networkInfo != null &&
                networkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
                networkInfo.isConnectedOrConnecting());
    }

    public static NetworkInfo getActiveNetworkInfo( Context context )
    {
        Validator.notNull(context, "Context");

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // May return null when no network is active; both callers above handle that case.
        return cm.getActiveNetworkInfo();
    }

    public static void validateNetworkAvailable( Context context ) throws NetworkUnavailableException
    {
        Validator.notNull(context, "Context");

        // Turns a false availability check into a NetworkUnavailableException.
        if( !isNetworkAvailable( context ) )
        {
            throw new NetworkUnavailableException();
        }
    }
}
