/*
 * Names of SharedPreferences files, one per nested group. The four strings all differ, so no two
 * groups share a file.
 */
package com.nornera.android.core.communication;

public interface SharedPreferencesMapping
{
    interface CyclicReloader
    {
        String KEY_SHARED_PREFERENCES = "com.nornera.android.core.config.CyclicReloader";
    }

    interface PermissionsManager
    {
        String KEY_SHARED_PREFERENCES = "com.nornera.android.core.permissions.PermissionsManager";
    }

    interface Device
    {
        String KEY_SHARED_PREFERENCES = "7OLmdmz8vjKtQQKjEuy0";
    }

    interface JobScheduler
    {
        String KEY_SHARED_PREFERENCES = "com.nornera.android.core.schedulers.job_scheduler.JobScheduler";
    }
}
