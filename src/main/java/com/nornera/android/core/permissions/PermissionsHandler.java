package com.nornera.android.core.permissions;

import android.content.Context;

/**
 * Class used to handle permissions requests.
 */
public interface PermissionsHandler
{
    /**
     * Request a series of permissions asynchronously.
     * The permissions request is handled in the application level and so it is thread safe.
     *
     * @param context       the application level context.
     * @param permissions   the array with all wanted permissions.
     * @param askIfDenied   flag indicating if the permissions that are not enabled should be
     *                      requested from the user. Permissions denied forever are never requested
     *                      again. Setting it to false avoids annoying the user with repeated
     *                      permission requests.
     * @param listener      the listener that will be called when the result is ready.
     */
    void requestPermissions( Context context, String[] permissions, boolean askIfDenied,
                             PermissionsListener listener );

    /**
     * Check if a specific permission is enabled.
     *
     * @param context context
     * @param permission permission
     * @return the state of the permission
     */
    boolean isPermissionEnabled( Context context, String permission );

    /**
     * Check if a permission is denied and can never be asked again for.
     *
     * @param context    application context
     * @param permission permission
     * @return true if denied forever
     */
    boolean isPermissionDeniedForever( Context context, String permission );

    /**
     * Handles the permission request completion activity returning the result
     * This should be called by the PermissionsFragment that is called as
     * a result of a PermissionRequest
     *
     * @param permissions    Permission string received
     * @param authorized     Permission auth value per permission
     * @param toggleable     True means that the permission remains toggleable even if denied
     */
    void onPermissionRequestCompleted( String[] permissions, boolean[] authorized, boolean[] toggleable );

}
