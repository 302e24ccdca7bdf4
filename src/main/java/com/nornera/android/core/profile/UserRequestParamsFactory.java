package com.nornera.android.core.profile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ScreenHelper;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.time.TimeProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.TimeZone;

/**
 * Creates an instance of paramsClass by reflection and fills every field from the clock, the
 * device and the context.
 */
public class UserRequestParamsFactory<T extends UserRequestParams>
{

    // Logging
    private static final String logTag = Logger.makeTag( UserRequestParamsFactory.class );

    private Class<T> paramsClass;

    private TimeProvider timeProvider;

    private ScreenHelper screenHelper;

    public UserRequestParamsFactory( Class<T> paramsClass, TimeProvider timeProvider, ScreenHelper screenHelper )
    {
        this.paramsClass = paramsClass;
        this.timeProvider = timeProvider;
        this.screenHelper = screenHelper;
    }

    public T getUserRequestParams( Context context )
    {
        // Stays null if paramsClass has no public no-argument constructor or that constructor
        // fails; these reflection errors are caught and return null.
        T result = null;
        try
        {
            // Instantiates the provided UserRequestParams class
            result = paramsClass.getConstructor().newInstance();

            // Populates the params
            populateParams( result, context );

        }
        catch( NoSuchMethodException | InvocationTargetException | InstantiationException |
            IllegalAccessException e )
        {
        }
        return result;
    }

    private void populateParams( T params, Context context )
    {
        setTimezone( params );
        setTimestamp( params );
        setHour( params );
        setPackageName( params, context );
        setSdkVersion( params );
        setOsInfo( params );
        setDeviceInfo( params );
        setAdInfo( params, context );
        setCarrierInfo( params, context );
        setConnectionInfo( params, context );
    }

    private void setTimezone( T params )
    {
        // Sent as a zone ID such as "Europe/London", not as an offset.
        params.mTimezone = TimeZone.getDefault().getID();
    }

    private void setTimestamp( T params )
    {
        params.mTimestamp = timeProvider.currentTimeMillis();
    }

    private void setHour( T params )
    {
        params.mHour = TimeUtils.getCurrentHour();
    }

    private void setPackageName( T params, Context context )
    {
        params.mPackageName = context.getPackageName();
    }

    private void setSdkVersion( T params )
    {
        // The name and the code change together: "3.3.10" becomes 30310, with two digits each for
        // minor and patch.
        params.mSdkVersionName = "3.3.10";
        params.mSdkCodeVersion = 30310;
    }

    private void setOsInfo( T params )
    {
        params.mOsName = "android";
        params.mOsVersionCode = Device.ANDROID_VERSION_CODE;
    }

    private void setDeviceInfo( T params )
    {
        params.mDeviceModel = Device.MODEL;
        params.mDeviceManufacturer = Device.MANUFACTURER;
        params.mDeviceDesignName = Device.INDUSTRIAL_DESIGN_NAME;
        params.mScreenDensityRatio = screenHelper.getDensity();
    }

    private void setAdInfo( T params, Context context )
    {
        params.mGoogleAId = Device.getGoogleAdvertisingId( context );
        // Can hold a device ID where mGoogleAId has none.
        params.mAdIdentifier = Device.getAdOrDeviceId( context );
        params.mAdTrackingEnabled = Device.isAdTrackingEnabled( context );
        params.mNorneRaId = Device.getDeviceId( context );
    }

    private void setCarrierInfo( T params, Context context )
    {
        TelephonyManager manager = (TelephonyManager)
            context.getSystemService( Context.TELEPHONY_SERVICE );

        params.mSimCountryISO = Device.getSimCountryISO( manager );
        params.mNetworkCountryISO = Device.getNetworkCountryISO( manager );
        params.mSimOperator = Device.getSimCarrierName( manager );
        params.mNetworkOperator = Device.getNetworkCarrierName( manager );
    }

    private void setConnectionInfo( T params, Context context )
    {
        // Both connection fields stay null when there is no active network or it is neither
        // connected nor connecting.
        NetworkInfo activeNetworkInfo = NetworkAccessTools.getActiveNetworkInfo( context );

        // Network is available and connected/connecting
        if( activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting() )
        {
            // Builds the Connection type
            params.mConnectionType = String.valueOf( activeNetworkInfo.getType() );

            // If the connection is on Mobile, the MobileConnectionType must be sent
            if( activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE )
            {
                // Like the type, the subtype is sent as its numeric constant in string form, e.g.
                // TYPE_MOBILE is sent as "0".
                params.mMobileConnectionType = String.valueOf( activeNetworkInfo.getSubtype() );
            }
        }
    }

    /**
     * Builds the UserRequestParams synchronously.
     * Because of this it should be called from a Non-UI thread
     *
     * @param context the context used to collect the params
     * @return The built object
     */
    public T newParams( Context context )
    {
        // Everything is collected synchronously on the calling thread, so this check keeps the
        // work off the main thread.
        Validator.notMainThread( "Get UserRequestParams" );
        return getUserRequestParams( context );
    }
}
