/*
 * Forwards system broadcasts to location handling once the SDK module is valid, creating a handler
 * lazily from a registered factory if there is one, else by plain construction. When the targeting
 * module is valid, the handler queues a thread-pool task that passes battery, power and boot
 * broadcasts to a new LocationReceiver, but only while location is enabled. The handler also
 * passes itself to ThreadPool.execute as the exception handler, so errors from that task are
 * reported through the error notifier.
 */
package com.nornera.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.private_.AdsDependencyLocator;
import com.nornera.android.ads.private_.LocationSettings;
import com.nornera.android.core.Environment;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Factories;
import com.nornera.android.core.util.FactoryManager;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.location.LocationReceiver;

public class NorneRaReceiver
    extends BroadcastReceiver
{

  /**
   * Built on the first broadcast that passes the SDK check, then reused by this receiver instance.
   */
  private ReceiverHandler mReceiverHandler;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // While the SDK module is invalid, broadcasts are dropped and no handler is built.
    if (Environment.CoreModulesManager.SDK.isValid())
    {
      if (mReceiverHandler == null)
      {
        mReceiverHandler = ReceiverHandler.create();
      }
      mReceiverHandler.handleReceive(context, intent);
    }
  }

  /**
   * Handles the receive for the ads module.
   */
  public static class ReceiverHandler implements java.lang.Thread.UncaughtExceptionHandler
  {

    static ReceiverHandler create()
    {
      // A factory registered for ReceiverHandler takes precedence over the constructor; the cast
      // requires it to be an EmptyConstructor.
      Factories.EmptyConstructor factory = (Factories.EmptyConstructor) FactoryManager.getFactory(ReceiverHandler.class);
      if (factory == null)
      {
        return new ReceiverHandler();
      }
      else
      {
        return (ReceiverHandler) factory.newInstance();
      }
    }

    private final String logTag = Logger.makeTag(ReceiverHandler.class);

    private void handleReceive(final Context context, final Intent intent)
    {
      if (AdsModules.TARGETING.isValid())
      {
        ThreadPool.execute(new Runnable()
        {
          @Override
          public void run()
          {
            String action = intent.getAction();
            // A null action or disabled location skips the switch; unlisted actions match no case
            // and do nothing.
            if (LocationSettings.isLocationEnabled() && action != null)
            {
              switch (action)
              {
                case Intent.ACTION_BATTERY_LOW:
                case Intent.ACTION_BATTERY_OKAY:
                case Intent.ACTION_POWER_CONNECTED:
                case Intent.ACTION_POWER_DISCONNECTED:
                case Intent.ACTION_BOOT_COMPLETED:
                  new LocationReceiver().onReceive(context, intent);
                  break;
              }
            }
          }
        }, this);
      }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
      AdsDependencyLocator.getErrorNotifier2().notifyError(logTag, ex, Environment.CoreModulesManager.SDK, true);
    }
  }
}
