/*
 * An immutable pair of flags for one permission: whether it is granted, and whether that differs
 * from the stored state.
 */
package com.nornera.android.core.permissions;

/**
 * A permission's outcome in one request: whether it is granted, and whether that changed since
 * the state last saved.
 */
public class PermissionResult
{
    private final boolean authorized;

    private final boolean changed;

    public PermissionResult(boolean authorized, boolean changed)
    {
        this.authorized = authorized;
        this.changed = changed;
    }

    public boolean isAuthorized()
    {
        return authorized;
    }

    public boolean hasChanged()
    {
        return changed;
    }
}
