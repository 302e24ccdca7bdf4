/*
 * Loads one fullscreen ad and later launches it in a separate activity, tracking progress through
 * an int state shared by the load and show paths. loadAd builds AdRequestParams and asks the core
 * module for the ad. On a result it creates a FullscreenAdView that loads the content, and only
 * when that view reports loaded does the state become loaded. show then starts the ad activity and
 * marks the ad finished, so each instance is launched at most once. Subclasses receive results by
 * overriding the empty callback methods at the end.
 */
package com.nornera.android.ads.fullscreen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.support.annotation.VisibleForTesting;

import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import com.nornera.android.ads.core.AdLoadRequest;
import com.nornera.android.ads.core.AdRequestHandler;
import com.nornera.android.ads.core.AdResult;
import com.nornera.android.ads.core.AdsCoreModule;
import com.nornera.android.ads.core.AdsSdk;
import com.nornera.android.ads.private_.AdRequestParams;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.AdsDependencyLocator;
import com.nornera.android.profile.UserProfile;
import com.nornera.android.ads.util.ElapsedTimer;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.util.ScreenHelper;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;

public class FullscreenAd<T extends AdResult>
{

  // Lifecycle states of a fullscreen ad
  private static final int AD_STATE_IDLE = 0;
  /**
   * States move from idle to loading to loaded to finished (a failed load returns to idle); a
   * finished ad cannot be loaded or shown again.
   */
  private static final int AD_STATE_LOADING = 1;
  private static final int AD_STATE_LOADED = 2;
  private static final int AD_STATE_FINISHED = 3;

  /**
   * Default value for closeDelay, which goes into AdRequestParams; AD_CLOSE_DELAY_MIN is the floor
   * that setCloseDelay applies.
   */
  private static final int AD_CLOSE_DELAY = 7;
  private static final int AD_CLOSE_DELAY_MIN = 5;

  // Marks that the screen orientation is read when loading starts
  private static final int SCREEN_ORIENTATION_UNDEFINED = -1;

  @VisibleForTesting
  public String adUnitId;

  @VisibleForTesting
  public Advertisement adResponse;

  private AdRequestHandler requestHandler;

  /**
   * The ad view and the activity launch both use this one wrapper, so attachActivity can later
   * swap its base context to the showing activity without recreating either.
   */
  @VisibleForTesting
  private final MutableContextWrapper contextWrapper;

  /**
   * Holds one of the AD_STATE_* values. It starts finished when the SDK is not valid at
   * construction, and every load call on such an instance ends in an error.
   */
  @VisibleForTesting
  int state;

  @VisibleForTesting
  int closeDelay;

  /**
   * Stays SCREEN_ORIENTATION_UNDEFINED until the first load reads it from screenHelper, unless
   * setScreenOrientation sets it earlier. The fragment compares it against
   * Configuration.ORIENTATION_LANDSCAPE.
   */
  @VisibleForTesting
  int screenOrientation;

  private ScreenHelper screenHelper;

  private AdsCoreModule adLoader;
  private FullscreenAdView adView;
  private ElapsedTimer analytics;

  public FullscreenAd(Context context, String adUnitId, AdRequestHandler requestHandler)
  {
    Validator.notNull(context, "Context");
    contextWrapper = new MutableContextWrapper(context);
    closeDelay = AD_CLOSE_DELAY;
    screenOrientation = SCREEN_ORIENTATION_UNDEFINED;

    if (AdsSdk.INSTANCE.isValid())
    {
      state = AD_STATE_IDLE;
    }
    else
    {
      state = AD_STATE_FINISHED;
    }

    this.adUnitId = adUnitId;
    this.requestHandler = requestHandler;
    this.screenHelper = AdsDependencyLocator.getScreenHelper2();

    this.adLoader = AdsDependencyLocator.getAdsCoreModule();

    analytics = new ElapsedTimer();
  }

  public void load()
  {
    // A null id leaves the request's ad unit unset here; the adUnitId given to the constructor
    // still reaches AdRequestParams in loadAd.
    loadWithAdUnit((String) null);
  }

  public void loadWithAdUnit(String adUnitId)
  {
    // When the SDK is not valid, the request stays null. loadAd then sets the finished state and
    // reports INTERNAL_ERROR, unless a load is already running.
    AdRequest request = null;
    if (AdsSdk.INSTANCE.isValid())
    {
      request = new AdRequest();
      request.setUserProfile(UserProfile.getSavedProfile(contextWrapper));

      if (adUnitId != null)
      {
        request.setAdUnitId(adUnitId);
      }
    }

    loadAd(request);
  }

  public void loadWithRequest(String adUnitId, final AdRequest request)
  {
    if(adUnitId != null)
    {
      request.setAdUnitId(adUnitId);
    }
    loadAd(request);
  }

  public void loadAd(final AdRequest request)
  {
    // show goes through the same ThreadPool.executeInMain route, so both paths read and change
    // state from there.
    ThreadPool.executeInMain(new Runnable()
    {
      @Override
      public void run()
      {
        // The timer restarts on every call, even on calls rejected below. stopAndReport is called
        // only from the loader and view callbacks.
        analytics.start();

        DevLogger.i("Loading FullscreenAd" + (request != null ? ". " + request : ""));
        if (!Validator.isValidSDKVersion())
        {
          DevLogger.w("FullscreenAd.loadAd() failed. Invalid SDK Version");
          state = AD_STATE_FINISHED;
          onAdError(AdError.INVALID_SDK_VERSION);
        }
        else if (state == AD_STATE_LOADING || AdsSdk.INSTANCE.isValid())
        {
          if (state == AD_STATE_IDLE)
          {
            state = AD_STATE_LOADING;
            // Orientation is captured once, at the first load, so a later rotation does not change
            // the value the fragment uses to lock the ad's orientation.
            if (screenOrientation == SCREEN_ORIENTATION_UNDEFINED)
            {
              screenOrientation = screenHelper.getScreenOrientation(contextWrapper);
            }

            // adUnitId and closeDelay are read at this moment; changing them afterwards does not
            // affect this request.
            AdRequestParams adParams = new AdRequestParams(adUnitId, request, closeDelay);
            AdLoadRequest adLoaderListener = new AdLoadRequest<T>(contextWrapper, adParams, requestHandler)
            {
              @Override
              public void onLoaded(T adResponse)
              {
                // The state is still loading here. It becomes loaded only once the view finishes
                // loading the content in showAdView.
                FullscreenAd.this.adResponse = adResponse.getAdvertisement();

                // A result without an advertisement returns the ad to idle and reports an error.
                if (FullscreenAd.this.adResponse != null)
                {
                  onAdLoaded(adResponse);
                  showAdView();
                }
                else
                {
                  state = AD_STATE_IDLE;
                  analytics.stopAndReport(FullscreenAd.this.adResponse, false);
                  onAdError(AdError.INTERNAL_ERROR);
                }
              }

              @Override
              public void onFailed(AdError error)
              {
                state = AD_STATE_IDLE;
                analytics.stopAndReport(FullscreenAd.this.adResponse, false);
                onAdError(error);
              }
            };
            adLoader.requestAd(adLoaderListener);
          }
          else if (state == AD_STATE_LOADING)
          {
            DevLogger.w("FullscreenAd load error: The FullscreenAd is already loading");
          }
          else if (state == AD_STATE_LOADED)
          {
            DevLogger.w("FullscreenAd load error: The FullscreenAd is loaded. Call the show method if you want to open it");
            // A second load on a loaded ad repeats onAdOpened, the same callback the view listener
            // in showAdView fires when loading completes.
            onAdOpened();
          }
          else if (state == AD_STATE_FINISHED)
          {
            DevLogger.w("FullscreenAd load error: The FullscreenAd is finished. Create another FullscreenAd object if you wish to show fullscreen ads");
            onAdError(AdError.REQUEST_INVALID);
          }
        }
        else
        {
          DevLogger.w("FullscreenAd.loadAd() failed. Invalid sdk state");
          state = AD_STATE_FINISHED;
          onAdError(AdError.INTERNAL_ERROR);
        }
      }
    });
  }

  /**
   * Creates a fresh view for each successful result and loads the advertisement into it. The
   * fragment later takes this view over through getAdView.
   */
  private void showAdView()
  {
    adView = new FullscreenAdView(contextWrapper);
    adView.setAdListener(new FullscreenAdListener()
    {
      @Override
      public void onAdLoaded(FullscreenAdView adView)
      {
        // Loaded is the only state from which show launches the activity.
        state = AD_STATE_LOADED;
        analytics.stopAndReport(adResponse, true);
        FullscreenAd.this.onAdOpened();
      }

      @Override
      public void onAdError(FullscreenAdView adView, AdError error)
      {
        // Only a failure during loading returns the ad to idle; an error that arrives after
        // loading leaves the state as it is.
        if (state == AD_STATE_LOADING)
        {
          state = AD_STATE_IDLE;
        }
        analytics.stopAndReport(adResponse, false);
        FullscreenAd.this.onAdError(error);
      }
    });
    adView.loadAd(adResponse);
  }

  /**
   * Works only after showAdView has created the view. The view's context is the same
   * MutableContextWrapper as contextWrapper, so pointing it at the activity changes what both
   * resolve to.
   */
  protected void attachActivity(Activity activity)
  {
    MutableContextWrapper contextWrapper = (MutableContextWrapper) getAdView().getContext();
    contextWrapper.setBaseContext(activity);
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  public FullscreenAdView getAdView()
  {
    return adView;
  }

  public void show()
  {
    ThreadPool.executeInMain(new Runnable()
    {
      @Override
      public void run()
      {
        if (state == AD_STATE_LOADED)
        {
          try
          {
            // The launcher stores this ad in the core module so the fragment in the new activity
            // can find it. The state becomes finished only if starting the activity does not
            // throw.
            AdActivity.startActivity(contextWrapper, FullscreenAdFragment.createLauncher(FullscreenAd.this).createActivityParams());
            state = AD_STATE_FINISHED;
          }
          catch (ActivityNotFoundException e)
          {
            DevLogger.e("FullscreenAd show error: Missing " + AdActivity.class.getName());
            // The state stays loaded here, so show may be called again.
            onAdError(AdError.REQUEST_INVALID);
          }
        }
        else if (state == AD_STATE_FINISHED)
        {
          DevLogger.w("FullscreenAd show error: The FullscreenAd is finished. Create another FullscreenAd object if you wish to show fullscreen ads");
          onAdError(AdError.REQUEST_INVALID);
        }
        else
        {
          DevLogger.w("FullscreenAd show error: The FullscreenAd needs to be loaded before trying to show it");
          onAdError(AdError.REQUEST_INVALID);
        }
      }
    });
  }

  public void setCloseDelay(int closeDelay)
  {
    // Raises values below the minimum: 3 becomes 5, while 10 stays 10. The next load uses the new
    // value.
    this.closeDelay = (closeDelay < AD_CLOSE_DELAY_MIN) ? AD_CLOSE_DELAY_MIN : closeDelay;
  }

  public boolean isLoaded()
  {
    return state == AD_STATE_LOADED;
  }

  public Advertisement getAdResponse()
  {
    return adResponse;
  }

  /**
   * Overrides the value loadAd would otherwise capture. It must be set before the first load,
   * since loadAd reads the screen only while the value is still undefined.
   */
  public void setScreenOrientation(int orientation)
  {
    this.screenOrientation = orientation;
  }

  public int getScreenOrientation()
  {
    return screenOrientation;
  }

  /**
   * Hook called with the raw result before the view loads the advertisement, so the ad cannot be
   * shown yet at this point.
   */
  public void onAdLoaded(T adResponse)
  {

  }

  public void onAdActivityCreated()
  {

  }

  public void onAdOpened()
  {

  }

  public void onAdError(AdError error)
  {

  }

  public void onAdClicked()
  {

  }

  public void onAdClosed()
  {

  }

  public void onAdResumed()
  {

  }

}
