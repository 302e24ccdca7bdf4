/*
 * A permissions fragment that plugs the ads SDK into the core PermissionsFragment. Uncaught and
 * critical errors go to the ads error notifier under the PERMISSIONS module, and permission
 * results are passed to the registered permissions handler. Both are looked up through
 * AdsDependencyLocator at call time, so before registration they reach its proxies. createBuilder
 * returns a FragmentBuilder that creates instances carrying the given arguments bundle.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.nornera.android.core.Environment;
import com.nornera.android.core.NorneRaFragment;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionsFragment;
import com.nornera.android.core.util.FragmentBuilder;

/**
 * @exclude
 */
public class AdsPermissionsFragment extends PermissionsFragment
{

    private static final String TAG = Logger.makeTag(AdsPermissionsFragment.class);

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // Fetched on each call rather than stored, so a bundle registered after the fragment was
        // created is still used.
        AdsDependencyLocator.getErrorNotifier2()
                .notifyError(TAG, ex, Environment.CoreModulesManager.PERMISSIONS);
    }

    @Override
    public void notifyCriticalError(String message, Throwable exception)
    {
        // The message is not passed on; only the tag, the exception and the module reach the
        // notifier.
        AdsDependencyLocator.getErrorNotifier2().notifyError(TAG, exception, Environment.CoreModulesManager.PERMISSIONS);
    }

    @Override
    public void onPermissionRequestCompleted(String[] permissions, boolean[] granted, boolean[] dontAskAgain)
    {
        // The three arrays are passed through unchanged, so they stay index-aligned with each
        // other as the caller gave them.
        AdsDependencyLocator.getPermissionsHandler2().onPermissionRequestCompleted(permissions, granted, dontAskAgain);
    }

    public static FragmentBuilder createBuilder()
    {
        return new FragmentBuilder()
        {
            @Override
            public Fragment buildFragment(Activity activity, Bundle bundle)
            {
                return createFragment(activity, bundle);
            }

            // Not an override; buildFragment delegates here, and the arguments bundle is attached
            // before the fragment is returned.
            public NorneRaFragment createFragment(Activity activity, Bundle bundle)
            {
                PermissionsFragment fragment = new AdsPermissionsFragment();
                fragment.setArguments(bundle);
                return fragment;
            }
        };
    }

}
