/*
 * Converts between pixels and density-independent units, reports screen size and orientation, and
 * tracks whether the screen is on. The density is read once from the application context and
 * cached. A broadcast receiver for user-present and screen-off events is registered when the first
 * listener is added and unregistered when the last one is removed. While it is registered, the
 * last broadcast it saw decides what isScreenOn returns, and each change of state is passed to all
 * listeners.
 */
package com.nornera.android.core.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.VisibleForTesting;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.models.Size;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenHelperImpl
    implements ScreenHelper
{

  private static final String logTag = Logger.makeTag(ScreenHelperImpl.class);

  /**
   * Application context taken in the constructor; used for the cached density, the power service
   * and registering the receiver.
   */
  private Context appContext;
  /**
   * Null until the receiver sees a broadcast, then true after ACTION_USER_PRESENT and false after
   * ACTION_SCREEN_OFF; set back to null on unregister so isScreenOn falls back to PowerManager.
   */
  @VisibleForTesting
  Boolean userPresent;
  @VisibleForTesting
  BroadcastReceiver screenReceiver;
  /**
   * Null while there are no listeners: created on the first add, set back to null when the last
   * one is removed; copy-on-write lets notifyListeners iterate while listeners change.
   */
  @VisibleForTesting
  protected CopyOnWriteArraySet<ScreenStateListener> mListeners;
  /**
   * Filled on the first getDensity call and never refreshed afterwards.
   */
  private Float cachedDensity;
  /**
   * Keeps registerReceiver and unregisterReceiver to one call each per register/unregister cycle.
   */
  @VisibleForTesting
  AtomicBoolean receiverRegistered;

  public ScreenHelperImpl(Context context)
  {
    appContext = context.getApplicationContext();
    userPresent = null;
    cachedDensity = null;
    receiverRegistered = new AtomicBoolean(false);

  }

  @Override
  public Size getScreenSizeInDp(Context context)
  {
    // Divides the pixel size by the density and rounds, e.g. 1080x1920 px at density 3.0 gives
    // 360x640 dp; uses the given context's metrics, not the cached density.
    DisplayMetrics displayMetrics = getDisplayMetrics2(context);
    Size screenSizeInPx = getScreenSizeInPx(context);
    int screenWidth = Math.round(screenSizeInPx.width / displayMetrics.density);
    int screenHeight = Math.round(screenSizeInPx.height / displayMetrics.density);
    return new Size(screenWidth, screenHeight);
  }

  @Override
  @SuppressLint("NewApi")
  public Size getScreenSizeInPx(Context context)
  {
    int screenWidth = 0;
    int screenHeight = 0;
    // From API 17 the size comes from the context's display metrics; before that it is read by
    // reflection from the default display, and on any exception both sizes stay 0.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
    {
      DisplayMetrics displayMetrics = getDisplayMetrics2(context);
      screenWidth = displayMetrics.widthPixels;
      screenHeight = displayMetrics.heightPixels;
    }
    else
    {
      try
      {
        WindowManager windowManager =
            (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Method mGetRawH = Display.class.getMethod("getRawHeight");
        Method mGetRawW = Display.class.getMethod("getRawWidth");
        screenHeight = (Integer) mGetRawH.invoke(display);
        screenWidth = (Integer) mGetRawW.invoke(display);

      }
      catch (Exception e)
      {

      }
    }

    return new Size(screenWidth, screenHeight);
  }

  @Override
  public int getScreenOrientation(Context context)
  {
    return context.getResources().getConfiguration().orientation;
  }

  @Override
  public float pxToDip(float px)
  {
    // For example, 300 px at density 2.0 gives 150 dp.
    return px / getDensity();
  }

  @Override
  public float dipToPx(float dp)
  {
    return getDensity() * dp;
  }

  @Override
  public void pxToDip(Rect pxRect, Rect dipRect)
  {
    // Each edge is converted on its own and truncated by the int cast, e.g. 301 px at density 2.0
    // gives 150.5 and then 150.
    dipRect.set((int) pxToDip(pxRect.left), (int) pxToDip(pxRect.top), (int) pxToDip(pxRect.right),
        (int) pxToDip(pxRect.bottom));
  }

  @Override
  public void dipToPx(Rect dipRect, Rect pxRect)
  {
    pxRect.set((int) dipToPx(dipRect.left), (int) dipToPx(dipRect.top),
        (int) dipToPx(dipRect.right), (int) dipToPx(dipRect.bottom));
  }

  @Override
  public void pxToDip(Size pxSize, Size dipSize)
  {
    dipSize.set(pxToDip(pxSize.width), pxToDip(pxSize.height));
  }

  @Override
  public void dipToPx(Size dipSize, Size pxSize)
  {
    pxSize.set(dipToPx(dipSize.width), dipToPx(dipSize.height));
  }

  @Override
  public float getDensity()
  {
    // The first call caches the density of the application context; later calls return the same
    // value.
    if (cachedDensity == null)
    {
      cachedDensity = getDisplayMetrics2(appContext).density;
    }
    return cachedDensity;
  }

  @Override
  public boolean isScreenOn()
  {
    // Once the receiver has reported a state, that state is returned instead of asking
    // PowerManager.
    if (userPresent != null)
    {
      return userPresent;
    }
    PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
    // isInteractive is used from API 20 (KITKAT_WATCH) on; older versions use isScreenOn.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
    {
      return powerManager.isScreenOn();
    }
    else
    {
      return powerManager.isInteractive();
    }
  }

  private DisplayMetrics getDisplayMetrics2(Context context)
  {
    return context.getResources().getDisplayMetrics();
  }

  @Override
  public boolean addScreenStateListener(ScreenStateListener listener)
  {
    boolean listenerConfigured = false;
    // Registers the receiver only while the set is null, that is, for the first listener; if
    // registration fails, the listener is not added and false is returned. A duplicate listener
    // also gives false.
    if ((mListeners != null || registerBroadcastReceiver()))
    {
      if (mListeners == null)
      {
        mListeners = new CopyOnWriteArraySet<ScreenStateListener>();
      }
      listenerConfigured = mListeners.add(listener);
    }
    return listenerConfigured;
  }

  @VisibleForTesting
  protected boolean registerBroadcastReceiver()
  {
    try
    {
      // The receiver is built and registered only when none exists; an existing one makes this
      // return true straight away.
      if (screenReceiver == null)
      {
        screenReceiver = new BroadcastReceiver()
        {

          @Override
          public void onReceive(Context context, Intent intent)
          {
            if (intent != null)
            {
              // Any action other than ACTION_USER_PRESENT counts as screen off; the filter only
              // lets in that action and ACTION_SCREEN_OFF.
              boolean screenOn = Intent.ACTION_USER_PRESENT.equals(intent.getAction());
              // Listeners are told only on a change, so a repeated broadcast of the same state is
              // not delivered twice; the first broadcast always notifies.
              if (userPresent == null || userPresent.booleanValue() != screenOn)
              {
                userPresent = screenOn;
                notifyListeners(screenOn);
              }
            }
          }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        // Registers only when the flag goes from false to true.
        boolean old = receiverRegistered.compareAndSet(false, true);
        if (old)
        {
          appContext.registerReceiver(screenReceiver, filter);
        }
      }
      return true;
    }
    catch (Exception e)
    {
      // Clears the flag so that a later call can try to register again.
      receiverRegistered.set(false);
      return false;
    }

  }

  private void notifyListeners(boolean screenOn)
  {
    if (mListeners != null)
    {
      for (ScreenStateListener listener : mListeners)
      {
        listener.onScreenStateChanged(screenOn);
      }
    }
  }

  @Override
  public boolean removeScreenStateListener(ScreenStateListener listener)
  {
    boolean listenerRemoved = false;
    if (mListeners == null)
    {
      // Nothing to remove
    }
    else
    {
      listenerRemoved = mListeners.remove(listener);
      // When the last listener goes, the set is dropped and the receiver unregistered, and the
      // result then reports whether unregistering succeeded.
      if (mListeners.isEmpty())
      {
        mListeners = null;
        listenerRemoved = unregisterBroadcastReceiver();
      }
    }
    return listenerRemoved;
  }

  private boolean unregisterBroadcastReceiver()
  {
    try
    {
      // Unregisters only if registered, then clears the receiver and userPresent so isScreenOn
      // uses PowerManager again.
      boolean old = receiverRegistered.compareAndSet(true, false);
      if (old)
      {
        appContext.unregisterReceiver(screenReceiver);
      }
      screenReceiver = null;
      userPresent = null;
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }
}
