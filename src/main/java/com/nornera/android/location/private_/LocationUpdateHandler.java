/*
 * Lazily creates one shared handler that owns a background MessageHandler thread and acts as that
 * thread's uncaught-exception handler. start calls LocationController directly. refresh posts a
 * task that compares elapsed realtime with a timestamp kept in shared preferences, and requests an
 * update only when the interval has passed. requestLocationPermission asks for fine location and
 * requests an update when the request newly grants it.
 */
package com.nornera.android.location.private_;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.core.permissions.PermissionsHandler;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.util.MessageHandler;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.location.manager.LocationController;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 *  This class sends requests to the location service. Update requests are executed by a message handler in a separate
 *  thread and are discarded if less than sixty minutes have passed since the last accepted one.
 */
public class LocationUpdateHandler implements Thread.UncaughtExceptionHandler
{
	/**
	 * 60 minutes is 3,600,000 ms, compared against SystemClock.elapsedRealtime values.
	 */
	private static final long UPDATE_INTERVAL = TimeUnit.MINUTES.toMillis(60);
	private static final String TAG = Logger.makeTag(LocationUpdateHandler.class);

	@AccessedByTests
	private static AtomicReference<LocationUpdateHandler> INSTANCE = new AtomicReference<>();
	private ErrorNotifier errorNotifier;
	private PermissionsHandler permissionsHandler;
	private MessageHandler messageHandler;

	@VisibleForTesting
	protected LocationUpdateHandler(Context context)
	{
		// Sets the app context first, because later steps read AppContext.get() rather than a
		// stored context.
		AppContext.set(context);
		errorNotifier = LocationServices.getErrorNotifier();
		permissionsHandler = LocationServices.getPermissionsHandler();
		messageHandler = new MessageHandler("NorneRa Receiver", this);
		// The thread starts in the constructor, so every constructed instance runs its own handler
		// thread.
		messageHandler.start();
	}

	private static LocationUpdateHandler getInstance(Context context)
	{
		LocationUpdateHandler instance = INSTANCE.get();
		if (instance == null)
		{
			// compareAndSet keeps only the first instance when threads race; the discarded object
			// has still set the app context and started its thread.
			INSTANCE.compareAndSet(null, new LocationUpdateHandler(context));
			instance = INSTANCE.get();
		}
		return instance;
	}

	/**
	 * Sends request for starting the location service.
	 */
	public static synchronized void start(Context context)
	{
		// Only start is synchronized; refresh and requestLocationPermission rely on the
		// compareAndSet in getInstance.
		getInstance(context).startLocationService();
	}

	/**
	 * Sends request for updating the location service through the message handler.
	 */
	public static void refresh(Context context)
	{
		getInstance(context).scheduleUpdate();
	}

	private void startLocationService()
	{
		LocationController.start(AppContext.get(),
				AuthenticationIdProvider.getAuthenticationId(AppContext.get()));
	}

	/**
	 * Posts an update request to the message handler; it is skipped if the update interval has not elapsed since the
	 * last accepted one.
	 */
	public void scheduleUpdate()
	{
		messageHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				//If the interval is valid.
				long timeLastLocalization = getLastLocalizationTime(AppContext.get());
				// elapsedRealtime counts from boot, so a value saved before a reboot can exceed
				// the current time; how that case is judged is up to
				// TimeUtils.hasElapsedEnoughTime. With no saved value, the default 0 is used.
				long currentTime = SystemClock.elapsedRealtime();
				if(TimeUtils.hasElapsedEnoughTime(timeLastLocalization, currentTime, UPDATE_INTERVAL))
				{
					// Saves a fresh timestamp before requesting, so a task that runs later sees
					// the new time.
					saveLocalizationTime(AppContext.get(), SystemClock.elapsedRealtime());
					LocationController.requestUpdate(AppContext.get());
				}
			}
		});
	}

	@Override
	public void uncaughtException(Thread t, Throwable e)
	{
		// Receives exceptions from the message handler thread and reports them under the LOCATION
		// module.
		errorNotifier.notifyError(TAG, e, LocationModules.LOCATION);
	}

	public static void requestLocationPermission(Activity activity, boolean requestCaseEnabled)
	{
		String[] groups = { Manifest.permission.ACCESS_FINE_LOCATION };
		getInstance(activity).permissionsHandler.requestPermissions(activity, groups, requestCaseEnabled, new PermissionsListener()
		{
			@Override
			public void onPermissionRequestCompleted(HashMap<String, PermissionResult> permissions)
			{
				PermissionResult result = permissions.get(Manifest.permission.ACCESS_FINE_LOCATION);
				// Only a fine-location result that is both authorized and changed by this request
				// triggers an update. That update bypasses the sixty-minute check and leaves the
				// saved timestamp unchanged; a denial or an already granted permission does
				// nothing.
				if(result != null && result.isAuthorized() && result.hasChanged())
				{
					LocationController.requestUpdate(AppContext.get());
				}
			}
		});
	}

	@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
	protected long getLastLocalizationTime(Context context)
	{
		// Returns 0 when no update has been recorded yet.
		return getPreferences(context).getLong("localization_timestamp", 0);
	}

	private void saveLocalizationTime(Context context, long timestamp)
	{
		// Stores elapsedRealtime, not wall-clock time, so the value is only meaningful within the
		// same boot.
		getPreferences(context).put("localization_timestamp", timestamp).commit();
	}

	private SharedPreferencesManager.Entry getPreferences(Context context)
	{
		// Changing this entry name would lose the stored timestamp, and reads would fall back to
		// 0.
		return SharedPreferencesManager.getInstance(context).getEntry("com.nornera.android.location.receiver.LocationBroadcastReceiver");
	}

}
