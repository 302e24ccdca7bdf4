package com.nornera.android.core.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.Environment;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.FragmentBuilder;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Queues permission requests and runs them one at a time. The last known state of each permission
 * is kept in shared preferences, so permissions denied forever are not asked again.
 */
public class PermissionsManager implements PermissionsHandler
{

    // Logging
    private final String logTag = Logger.makeTag( PermissionsManager.class );

    // Preferences tag
    private static final String PREFERENCES_TAG = PermissionsManager.class.getName();

    // Class that will handle permission error exceptions
    private ErrorNotifier errorNotifier;

    // Used to create the requests fragment
    private FragmentBuilder fragmentBuilder;

    // Controller to keep all the requests
    private ArrayDeque<PermissionRequest> pendingRequests;

    // Flag that keeps track if a permissions request is happening at the moment
    private boolean requestInProgress;

    /**
     * Enum with permissions states
     */
    private enum PermissionState
    {
        /**
         * These numbers are what gets stored per permission, so changing them changes how saved
         * states are read back. NOT_ASKED is the default for a permission with nothing stored.
         */
        NOT_ASKED( -2 ),
        DENIED_FOREVER( -1 ),
        DENIED( 0 ),
        GRANTED( 1 );

        /**
         * Comparisons against the int from loadPermissionState unbox this, so == compares values
         * rather than references.
         */
        private final Integer value;

        PermissionState( int value )
        {
            this.value = value;
        }

        public Integer getValue()
        {
            return value;
        }

        @Override
        public String toString()
        {
            return value.toString();
        }
    }

    /**
     * Class that keeps track of a permission request
     */
    private class PermissionRequest
    {
        private String[] permissions;

        /**
         * Filled per permission in processNextRequest and overwritten for the asked ones in
         * onPermissionRequestCompleted; this map is what the listener receives.
         */
        private HashMap<String, PermissionResult> results;

        private PermissionsListener listener;

        private boolean askIfDenied;

        PermissionRequest( String[] permissions, PermissionsListener listener,
                           boolean askIfDenied )
        {
            super();
            this.permissions = permissions;
            this.listener = listener;
            this.results = new HashMap<String, PermissionResult>();
            this.askIfDenied = askIfDenied;
        }
    }

    public PermissionsManager( ErrorNotifier errorNotifier, FragmentBuilder fragmentBuilder )
    {
        super();
        this.errorNotifier = errorNotifier;
        this.fragmentBuilder = fragmentBuilder;
        this.pendingRequests = new ArrayDeque<>();
        this.requestInProgress = false;
    }

    @Override
    public void requestPermissions( final Context context, final String[] permissions,
                                    final boolean askIfDenied, final PermissionsListener listener )
    {
        // The queue and requestInProgress are only touched inside this main-thread task and the
        // calls it leads to.
        ThreadPool.executeInMain
        (
            new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Makes sure the AppContext is up to date
                        AppContext.set( context );

                        // Adds the new request to the queue
                        PermissionRequest newRequest = new PermissionRequest
                        (
                            permissions, listener, askIfDenied
                        );

                        // The new request stays in the queue until finishCurrentRequest polls it
                        // from the head.
                        pendingRequests.add( newRequest );

                        // If there is already a request happening, we just add this request to the
                        // Queue which will be handled in the future
                        if( !requestInProgress )
                        {
                            // No request happening, so executes the request as soon as possible
                            processNextRequest();
                        }
                    }
                    catch( Throwable throwable )
                    {
                        errorNotifier.notifyError
                        (
                            logTag, throwable,
                            Environment.CoreModulesManager.PERMISSIONS
                        );
                    }
                }
            }
        );
    }

    @Override
    public boolean isPermissionDeniedForever( Context context, String permission )
    {
        // A permission with no stored state reads as NOT_ASKED, so this is false until a
        // denied-forever result has been saved.
        return loadPermissionState( context, permission ) ==
            PermissionState.DENIED_FOREVER.getValue();
    }

    private void processNextRequest()
    {
        // Rather than executing the request when called, the request gets queued up and is
        // processed in the order in which they are added.

        if( !pendingRequests.isEmpty() )
        {
            // Each queued request is then completed with an empty results map, and
            // finishCurrentRequest calls back here until the queue is empty.
            if( !Validator.isValidSDKVersion() ||
                !Environment.CoreModulesManager.PERMISSIONS.isValid() )
            {
                // Invalid SDK or permissions module, so the request is finished without asking
                finishCurrentRequest();
            }
            else
            {
                // Gets the first request in line
                PermissionRequest request = pendingRequests.peek();

                // Flag the request as in progress
                requestInProgress = true;

                // Prepares a list of permission that the activity will ask for
                ArrayList<String> permissionsToRequest =
                    new ArrayList<>
                        ( request.permissions.length );

                // iterate over all the permissions, and for all of the ones denied, we check if we can keep asking
                Context context = AppContext.get();
                for( String permission : request.permissions )
                {
                    // Read before the system check so GRANTED is saved only when it changes.
                    int permissionPreviouslyState = loadPermissionState( context, permission );

                    if( isPermissionEnabled( context, permission ) )
                    {
                        // Permission is enabled already
                        if( permissionPreviouslyState !=
                            PermissionState.GRANTED.getValue() )
                        {
                            // if only granted for the first time
                            savePermissionState( context, permission, PermissionState.GRANTED );
                        }
                        // Already granted before this request, so it is reported as authorized but
                        // not as newly changed.
                        request.results.put
                            (
                                permission,
                                new PermissionResult( true, false )
                            );
                    }
                    else
                    {
                        // If on Marshmallow or later, the permission is not denied forever, and
                        // the request allows asking, we'll add it to the permissions to ask
                        if( isMarshmallowOrLater() &&
                            permissionPreviouslyState !=
                                PermissionState.DENIED_FOREVER.getValue() &&
                            request.askIfDenied )
                        {
                            permissionsToRequest.add( permission );
                        }
                        // Recorded as not authorized for now; if the permission is asked, the
                        // user's answer replaces this entry.
                        request.results.put
                            (
                                permission,
                                new PermissionResult( false, false )
                            );
                    }
                }

                // Checks if there are any permissions to ask
                if( permissionsToRequest.isEmpty() )
                {
                    // No permissions to ask, respond with the results & finishes this request
                    finishCurrentRequest();
                }
                else
                {
                    // Permissions to ask, starts the Activity
                    startPermissionsActivity
                        (
                            context,
                            permissionsToRequest
                                .toArray
                                    ( new String[ permissionsToRequest.size() ] )
                        );
                }
            }
        }
    }

    /**
     * Errors here are logged and reported to errorNotifier; they do not propagate to the caller.
     */
    private void startPermissionsActivity( Context context, String[] permissions )
    {
        try
        {
            // Request the permissions, this call will start an Activity
            Intent intent =
                new PermissionsFragment.IntentBuilder()
                    .permissions( permissions )
                    .fragmentBuilder( fragmentBuilder )
                    .build( context );

            // From a non-Activity context the builder adds FLAG_ACTIVITY_NEW_TASK, so the
            // application context from AppContext works here.
            context.startActivity( intent );
        }
        catch( Exception exception )
        {
            Log.e( logTag,
                   "Could not create Intent from PermissionsFragment.IntentBuilder", exception );
            errorNotifier.notifyError
                (
                    logTag, exception, Environment.CoreModulesManager.PERMISSIONS
                );
            // Finishes the request with the results gathered so far
            finishCurrentRequest();
        }
    }

    @Override
    public boolean isPermissionEnabled( Context context, String permission )
    {
        // Checks if the permission has access
        return ContextCompat.checkSelfPermission( context, permission ) ==
            PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Applies the user's answers to the request at the head of the queue, saves each new state,
     * then finishes that request.
     */
    @Override
    public void onPermissionRequestCompleted( String[] permissions, boolean[] authorized,
                                              boolean[] toggleable )
    {
        // finishCurrentRequest also runs when the queue is empty; it then only clears the flag and
        // tries the next request.
        try
        {
            // Gets the request to complete
            PermissionRequest request = pendingRequests.peek();

            Context context = AppContext.get();

            // Updates state and status of each permission
            if( request != null )
            {
                for( int i = 0; i < permissions.length; i++ )
                {
                    boolean previousAuth =
                        request.results.get( permissions[ i ] ).isAuthorized();

                    // Iterating through the permissions, the save the authorization state
                    // In case of the permission not being authorized, Android will keep a
                    // shouldShowRequestPermissionRationale registry, positive if it is
                    // toggleable (marked as "Deny" and not "Deny and don't ask again"), and
                    // negative if "Deny and don't ask again" was marked.
                    if( authorized[ i ] )
                    {
                        // Permission is authed;
                        savePermissionState( context, permissions[ i ],
                                             PermissionState.GRANTED );
                        // The second flag marks a change from the earlier state, e.g. previously
                        // not authorized and now granted gives (true, true).
                        PermissionResult newResult =
                            new PermissionResult
                                (
                                    true, !previousAuth
                                );
                        request.results.put( permissions[ i ], newResult );
                    }
                    else if( toggleable[ i ] )
                    {
                        // Permission is denied but toggleable
                        savePermissionState( context, permissions[ i ],
                                             PermissionState.DENIED );
                        // previousAuth is reused as the change flag, so a denial after an earlier
                        // authorization would report (false, true).
                        PermissionResult newResult =
                            new PermissionResult
                                (
                                    false, previousAuth
                                );
                        request.results.put( permissions[ i ], newResult );
                    }
                    else
                    {
                        // Permission is denied forever
                        savePermissionState( context, permissions[ i ],
                                             PermissionState.DENIED_FOREVER );
                        // Once saved, processNextRequest leaves this permission out of every later
                        // request.
                        PermissionResult newResult =
                            new PermissionResult
                                (
                                    false, previousAuth
                                );
                        request.results.put( permissions[ i ], newResult );
                    }
                }
            }

            // Request has been completed and will be removed from the queue
            finishCurrentRequest();
        }
        catch( Throwable throwable )
        {
            errorNotifier.notifyError
                (
                    logTag, throwable, Environment.CoreModulesManager.PERMISSIONS
                );
        }
    }

    private boolean isMarshmallowOrLater()
    {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

    /**
     * Takes the head request, hands its results to the listener in a later main-thread task, then
     * starts the next request. On an empty queue it only clears requestInProgress.
     */
    private void finishCurrentRequest()
    {
        // Get the first in the queue
        final PermissionRequest request = pendingRequests.poll();

        // It must have been an active request
        if( request != null )
        {
            // Posted, so the listener runs after queue processing instead of in the middle of it.
            ThreadPool.postOnMain
                (
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Check if there is a listener
                            PermissionsListener listener = request.listener;
                            if( listener != null )
                            {
                                // Returns the result by triggering the listener
                                listener.onPermissionRequestCompleted( request.results );
                            }
                            // No else needed
                            // In this case the request has just been removed and is not returned
                        }
                    }
                );
        }

        // Flag the end of the current request
        requestInProgress = false;

        // Start the process of the next request
        processNextRequest();
    }

    private static SharedPreferencesManager.Entry getPreferences( Context context )
    {
        return SharedPreferencesManager.getInstance( context ).getEntry( PREFERENCES_TAG );
    }

    private static void savePermissionState( Context context, String permission,
                                             PermissionState permissionState )
    {
        getPreferences( context ).put( permission, permissionState.getValue() ).commit();
    }

    private static int loadPermissionState( Context context, String permission )
    {
        // A permission with no stored value reads as NOT_ASKED (-2).
        return getPreferences( context )
            .getInt( permission, PermissionState.NOT_ASKED.getValue() );
    }

}
