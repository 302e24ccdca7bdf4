/*
 * Base for the services a ServiceManager runs. onAttach, empty by default, and then onStart are
 * called in that order on the manager's thread. Broadcasts arrive through handleBroadcast only
 * while the service is registered with the manager. release unregisters the service and drops the
 * subscribers it owns. Any uncaught error it receives as a thread handler is reported to the error
 * notifier under the geofencing module.
 */
package com.nornera.android.location;

import android.os.Bundle;

import com.nornera.android.core.log.Logger;
import com.nornera.android.location.private_.LocationModules;
import com.nornera.android.location.private_.LocationServices;

/**
 * A service of the location module (geofencing) run by a {@link ServiceManager}: attached and
 * started on the manager's thread, handed the broadcasts that reach the module, and the handler of
 * its own uncaught errors.
 */
public abstract class LocationService implements Thread.UncaughtExceptionHandler
{
    protected final ServiceManager manager;

    public LocationService(ServiceManager manager)
    {
        this.manager = manager;
    }

    public void onAttach()
    {
    }

    public abstract void onDetach();

    public abstract void onStart();

    public abstract void onStop();

    /**
     * A broadcast that reached the location module; services that handle one override this.
     */
    protected void handleBroadcast(String action, Bundle extras)
    {
    }

    /**
     * Drops this service and its subscriptions from the manager.
     */
    protected void release()
    {
        manager.remove(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error)
    {
        // getClass() gives the concrete subclass, so the tag names the failing service rather than
        // this base class.
        LocationServices.getErrorNotifier().notifyError(Logger.makeTag(getClass()), error, LocationModules.GEOFENCING);
    }
}
