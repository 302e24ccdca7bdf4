/*
 * Overrides the core fragment's error reporting to file every critical error under AdsModules.ADS.
 * isActivityFinishing returns true both when the fragment has no activity and when its activity is
 * finishing.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.core.NorneRaFragment;

/**
 * Base of the fragments that the ad activity hosts: failures go to the ads error notifier, and the
 * fragment gets the back key first (onBackPressed returns true when it used it).
 */
public abstract class BaseAdFragment extends NorneRaFragment
{
    @Override
    public void notifyCriticalError(String message, Throwable exception)
    {
        AdsDependencyLocator.getErrorNotifier2().notifyError(message, exception, AdsModules.ADS);
    }

    public boolean onBackPressed()
    {
        return false;
    }

    public boolean isActivityFinishing()
    {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing();
    }
}
