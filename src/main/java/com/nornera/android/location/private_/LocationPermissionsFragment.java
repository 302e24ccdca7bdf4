/*
 * Permissions fragment for the location module. It reports uncaught and critical errors to the
 * location error notifier under the PERMISSIONS module and hands completed permission results to
 * the location permissions handler. createFragmentBuilder returns a builder whose fragments are
 * new instances carrying the given arguments.
 */
package com.nornera.android.location.private_;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.nornera.android.core.Environment;
import com.nornera.android.core.NorneRaFragment;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionsFragment;
import com.nornera.android.core.util.FragmentBuilder;

public class LocationPermissionsFragment extends PermissionsFragment
{

	private static final String logTag = Logger.makeTag(LocationPermissionsFragment.class);

	@Override
	public void uncaughtException(Thread t, Throwable e)
	{
		LocationServices.getErrorNotifier().notifyError(logTag, e, Environment.CoreModulesManager.PERMISSIONS);
	}

	@Override
	public void notifyCriticalError(String tag, Throwable t)
	{
		// Reports under this class's own log tag; the tag argument is not passed on.
		LocationServices.getErrorNotifier().notifyError(logTag, t, Environment.CoreModulesManager.PERMISSIONS);
	}

	@Override
	public void onPermissionRequestCompleted(String[] permissions, boolean[] permissionStates, boolean[] permissionStateChanges)
	{
		LocationServices.getPermissionsHandler().onPermissionRequestCompleted(permissions, permissionStates, permissionStateChanges);
	}

	public static FragmentBuilder createFragmentBuilder()
	{
		return new FragmentBuilder()
		{
			@Override
			public Fragment buildFragment(Activity activity, Bundle arguments)
			{
				// Delegates so both builder entry points create the fragment the same way.
				return createFragment(activity, arguments);
			}

			public NorneRaFragment createFragment(Activity activity, Bundle arguments)
			{
				PermissionsFragment fragment = new LocationPermissionsFragment();
				// Arguments are attached before the fragment is returned, so they are in place
				// before it is added to an activity.
				fragment.setArguments(arguments);
				return fragment;
			}
		};
	}
}
