package com.nornera.android.core.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.nornera.android.core.NorneRaActivity;
import com.nornera.android.core.NorneRaFragment;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.FragmentBuilder;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;

/**
 * A Fragment that is dynamically created to ask for the device permissions.
 */
public abstract class PermissionsFragment extends NorneRaFragment implements Thread.UncaughtExceptionHandler
{
    // Logging
    private static final String logTag = Logger.makeTag(PermissionsFragment.class);

    // Permissions arguments
    private String permissions[];

    // Permission requests codes
    public static final int REQUEST_PERMISSIONS_CODE = 1;

    // Intent tags
    public static final String EXTRA_PERMISSIONS = "DSAHJKFGSLIKJFGKUJ";

    /**
     * Collects the permissions and the FragmentBuilder that build() packs into the Intent for
     * NorneRaActivity.
     */
    public static class IntentBuilder implements Serializable
    {
        private String[] permissions;
        private FragmentBuilder fragmentBuilder;

        public IntentBuilder()
        {

        }

        public IntentBuilder permissions( String[] permissions )
        {
            this.permissions = permissions;
            return this;
        }

        /**
         * Sets the builder used to create the {@link PermissionsFragment}
         *
         * @param fragmentBuilder the fragment builder
         * @return this builder
         */
        public IntentBuilder fragmentBuilder( FragmentBuilder fragmentBuilder )
        {
            this.fragmentBuilder = fragmentBuilder;
            return this;
        }

        /**
         * Creates the intent that starts the {@link NorneRaActivity},
         * which uses the fragmentBuilder field to populate the {@link PermissionsFragment}
         *
         * @param context the context used to create the intent
         * @return the intent
         */
        public Intent build( Context context )
        {
            // Validates the builder fields
            Validator.notNull( permissions, "Permissions" );
            Validator.notNull( fragmentBuilder, "Fragment Builder" );
            Validator.notNull( context, "Context" );

            // Creates the intent with the specified component
            Intent intent = new Intent( context, NorneRaActivity.class );

            // Starts the activity even if we are not inside of an activity
            if( !(context instanceof Activity) )
            {
                // Android will not start an Activity from a non-Activity context, such as the
                // application context, unless FLAG_ACTIVITY_NEW_TASK is set.
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            }

            Bundle bundle = new Bundle();

            // onCreate reads this same key back from the fragment arguments.
            bundle.putStringArray( EXTRA_PERMISSIONS, permissions );

            intent.putExtras( bundle );

            intent.putExtra( "Y2Y500DEYHIFAYWWFDWC", fragmentBuilder );
            return intent;
        }
    }

    public PermissionsFragment()
    {
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        Bundle b = getArguments();
        // With no arguments there is nothing to ask, so the host activity is closed and
        // permissions stays null, which makes onActivityCreated skip the request.
        if( b != null )
        {
            permissions = b.getStringArray( EXTRA_PERMISSIONS );
        }
        else
        {
            finishActivity();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        if( permissions != null )
        {
            try
            {
                // The answer arrives in onRequestPermissionsResult with this code; results with
                // any other code are handed to the superclass there.
                requestPermissions( permissions, REQUEST_PERMISSIONS_CODE );
            }
            catch( Throwable throwable )
            {
                // Failures go to this fragment's uncaught-exception handler instead of escaping
                // the lifecycle call.
                uncaughtException( Thread.currentThread(), throwable );
            }
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String permissions[],
                                            @NonNull int[] grantResults )
    {

        try
        {
            if( requestCode == REQUEST_PERMISSIONS_CODE )
            {
                // Both arrays are index-aligned with permissions, as onPermissionRequestCompleted
                // expects.
                boolean[] authorized = new boolean[ permissions.length ];

                boolean[] toggleable = new boolean[ permissions.length ];

                // Fill the data to return with the result granted for each permission
                for( int i = 0; i < permissions.length; i++ )
                {
                    // A grant result that is neither GRANTED nor DENIED leaves both entries at
                    // their default of false.
                    if( grantResults[ i ] == PackageManager.PERMISSION_GRANTED )
                    {
                        // Permission granted
                        authorized[ i ] = true;
                        toggleable[ i ] = true;
                    }
                    else if( grantResults[ i ] == PackageManager.PERMISSION_DENIED )
                    {
                        // A false toggleable flag is what the manager saves as DENIED_FOREVER, so
                        // such a permission is never requested again.
                        authorized[ i ] = false;

                        // Permission denied, need to check if the user marked that he doesn't
                        // want to be asked
                        toggleable[ i ] = ActivityCompat.shouldShowRequestPermissionRationale
                            (
                                getActivity(), permissions[ i ]
                            );
                    }
                }
                onPermissionRequestCompleted( permissions, authorized, toggleable );
            }
            else
            {
                super.onRequestPermissionsResult( requestCode, permissions, grantResults );
            }
            // The activity is closed on both paths, so a result with another request code also
            // ends it; this line is skipped if anything above threw.
            finishActivity();
        }
        catch( Throwable throwable )
        {
            uncaughtException( Thread.currentThread(), throwable );
        }
    }

    /**
     * Receives three arrays with the same length and order as permissions.
     */
    public abstract void onPermissionRequestCompleted( String[] permissions, boolean[] authorized,
                                                       boolean[] toggleable );

}
