/*
 * Abstract base that makes each subclass report its critical errors and gives it a way to close
 * its host activity.
 */
package com.nornera.android.core;

import android.app.Activity;
import android.app.Fragment;

/**
 * Base of the SDK's fragments: each reports its own failures to its module's error notifier.
 */
public abstract class NorneRaFragment extends Fragment
{
    /** Reports a failure of the fragment to its module. */
    public abstract void notifyCriticalError(String message, Throwable exception);

    /** Closes the activity that hosts the fragment, if it still has one. */
    public void finishActivity()
    {
        Activity activity = getActivity();
        // getActivity is null once the fragment is detached. The isFinishing check keeps an
        // activity that is already finishing from being finished again.
        if (activity != null && !activity.isFinishing())
        {
            activity.finish();
        }
    }
}
