/*
 * Hosts a loaded FullscreenAd inside the ad activity. FullscreenLauncher registers the ad with the
 * core module and picks activity parameters from the ad type. The fragment created by the builder
 * fetches that same ad in onAttach, adopts its already-loaded FullscreenAdView as its own view,
 * and forwards view events to the ad's callbacks. The shared registration is cleared in onDestroy,
 * and several lifecycle methods route any throwable to notifyCriticalError instead of letting it
 * propagate.
 */
package com.nornera.android.ads.fullscreen;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.ubee.api.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.VideoAdActivity;
import com.nornera.android.ads.core.AdsSdk;
import com.nornera.android.ads.private_.AdActivityLauncher;
import com.nornera.android.ads.private_.AdActivityParams;
import com.nornera.android.ads.private_.AdRegistrar;
import com.nornera.android.ads.private_.AdsDependencyLocator;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.BaseAdFragment;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.FragmentBuilder;

public class FullscreenAdFragment extends BaseAdFragment
{

  public static final String LOG_TAG = Logger.makeTag(FullscreenAdFragment.class);

  private FullscreenAd ad;

  private FullscreenAdView adView;

  public static AdActivityLauncher createLauncher(FullscreenAd ad)
  {
    return new FullscreenLauncher(ad);
  }

  private static class FullscreenLauncher extends AdActivityLauncher
  {
    private FullscreenAd ad;

    FullscreenLauncher(FullscreenAd ad)
    {
      this.ad = ad;
    }

    @Override
    public boolean canLaunch(Context ctx)
    {
      return ad != null && ad.isLoaded();
    }

    @Override
    public AdActivityParams createActivityParams()
    {
      // The ad reaches the new fragment through this shared slot: onAttach reads it back, and
      // onDestroy clears it.
      AdsDependencyLocator.getAdsCoreModule().setFullscreenAd(ad);
      AdActivityParams launchConfig;
      // "display" uses the no-action-bar fullscreen theme, while "video" also names
      // VideoAdActivity. Any other type yields null params.
      switch (ad.getAdResponse().getAdType())
      {
        case "display":
          launchConfig = new AdActivityParams(createFragmentBuilder(), R.style.Theme_NorneRa_NoActionBar_Fullscreen);
          break;
        case "video":
          launchConfig = new AdActivityParams(createFragmentBuilder(), R.style.Theme_NorneRa_Video_Fullscreen, null, VideoAdActivity.class);
          break;
        default:
          launchConfig = null;
          break;
      }

      return launchConfig;
    }
  }

  /**
   * Every activity built from these params gets a new FullscreenAdFragment carrying the bundle it
   * was given.
   */
  private static FragmentBuilder createFragmentBuilder()
  {
    return new FragmentBuilder()
    {
      @Override
      public Fragment buildFragment(Activity activity, Bundle args)
      {
        return createFragment(activity, args);
      }

      public BaseAdFragment createFragment(Activity activity, Bundle args)
      {
        FullscreenAdFragment fragment = new FullscreenAdFragment();
        fragment.setArguments(args);
        return fragment;
      }
    };
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);

    try
    {
      Context appContext = activity.getApplicationContext();
      AdsSdk.INSTANCE.init(appContext);
      ad = AdsDependencyLocator.getAdsCoreModule().getFullscreenAd();

      // Orientation and the activity context are applied only while the ad's view exists and has
      // no parent.
      if (isViewDetached())
      {
        applyOrientation(activity);
        ad.attachActivity(activity);
      }
    }
    catch (Throwable t)
    {
      notifyCriticalError(LOG_TAG, t);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    try
    {
      // With no stored ad, or with its view already attached to a parent, the activity finishes
      // instead of showing anything.
      if (!isViewDetached())
      {
        finishActivity();
      }
      else if (savedInstanceState == null)
      {
        // The ad is shown: its page view is registered once, not again when the page is recreated.
        new AdRegistrar(ad.getAdResponse()).register(AdsDependencyLocator.getTimeProvider2().currentTimeMillis());
      }
    }
    catch (Throwable t)
    {
      notifyCriticalError(LOG_TAG, t);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    try
    {
      if (isViewDetached())
      {
        adView = ad.getAdView();
        adView.setActivity(getActivity());
        // This listener replaces the one FullscreenAd set in showAdView, so from here on, view
        // events reach the ad's callbacks through this fragment.
        adView.setAdListener(new FullscreenAdListener()
        {
          @Override
          public void onAdClosed(FullscreenAdView adView)
          {
            ad.onAdClosed();
            finishActivity();
          }

          @Override
          public void onAdClicked()
          {
            ad.onAdResumed();
          }

          @Override
          public void onAdError(FullscreenAdView adView, AdError error)
          {
            ad.onAdError(error);
            finishActivity();
          }

          @Override
          public void onAdOpened(FullscreenAdView adView)
          {
            ad.onAdClicked();
          }
        });

        // The ad's existing view becomes this fragment's view, so content loaded before show is
        // displayed without another load.
        return adView;
      }
    }
    catch (Throwable t)
    {
      notifyCriticalError(LOG_TAG, t);
    }

    // Null is returned when the ad is missing or its view already has a parent; onCreate has
    // already finished the activity in that case.
    return null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    if (ad != null)
    {
      ad.onAdActivityCreated();
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();

    try
    {
      if (adView != null)
      {
        adView.resume();
      }
    }
    catch (Throwable t)
    {
      notifyCriticalError(LOG_TAG, t);
    }
  }

  @Override
  public void onPause()
  {
    try
    {
      if (adView != null)
      {
        adView.pause(isActivityFinishing());
      }
    }
    catch (Throwable t)
    {
      notifyCriticalError(LOG_TAG, t);
    }
    finally
    {
      super.onPause();
    }
  }

  @Override
  public void onDestroy()
  {
    // Clears the slot set by the launcher, so the core module no longer holds this ad once the
    // fragment is destroyed.
    AdsDependencyLocator.getAdsCoreModule().setFullscreenAd((FullscreenAd) null);
    super.onDestroy();
  }

  @Override
  public void onDestroyView()
  {
    try
    {
      if (adView != null)
      {
        // Both references are then dropped, so later calls such as onResume and onBackPressed find
        // null and skip the view and the ad.
        adView.destroy();
      }

      adView = null;
      ad = null;
    }
    catch (Throwable t)
    {
      notifyCriticalError(LOG_TAG, t);
    }
    finally
    {
      super.onDestroyView();
    }
  }

  @Override
  public boolean onBackPressed()
  {
    boolean backPressed = false;
    // The view gets the first chance to handle back. Only if it does not consume it is the ad
    // reported closed and the default handling used.
    if (adView != null && adView.onBackPressed())
    {
      backPressed = true;
    }
    else
    {
      if (ad != null)
      {
        ad.onAdClosed();
      }
      backPressed = super.onBackPressed();
    }

    return backPressed;
  }

  private boolean isViewDetached()
  {
    // True only when a stored ad has a view that is not yet in any hierarchy. This guards every
    // use of the view in onAttach, onCreate and onCreateView.
    return ad != null && ad.getAdView() != null && ad.getAdView().getParent() == null;
  }

  private void applyOrientation(Activity activity)
  {
    Advertisement adResponse = ad.getAdResponse();
    // Responsive ads keep whatever orientation the activity already has.
    if (!adResponse.isResponsive())
    {
      // 0 follows the screen orientation stored at load time, 1 forces portrait, 2 forces landscape
      switch (adResponse.getOrientation())
      {
        case 0:
          if (ad.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
          {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
          }
          else
          {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
          }
          break;
        case 1:
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
          break;
        case 2:
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
          break;
        // Any other value leaves the requested orientation unchanged.
        default:
          break;
      }
    }
  }
}
