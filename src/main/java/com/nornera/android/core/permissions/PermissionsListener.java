/*
 * A callback receiving each requested permission's result, keyed by permission name.
 */
package com.nornera.android.core.permissions;

import java.util.HashMap;

/**
 * Told the result of a permission request, per permission.
 */
public interface PermissionsListener
{
    void onPermissionRequestCompleted(HashMap<String, PermissionResult> permissions);
}
