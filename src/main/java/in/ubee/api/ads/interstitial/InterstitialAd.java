package in.ubee.api.ads.interstitial;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.pm.ActivityInfo;

import in.ubee.api.InitSource;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdLoader;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.DisplayAdvertisement;
import com.nornera.android.profile.UserProfile;
import in.ubee.api.ui.views.AdWebView;
import com.nornera.android.ads.private_.AdRequestParams;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ThreadPool;

/**
 * Interstitial ads are full-screen ads that cover the interface of an
 * app until it is closed by the user.
 *       <p>
 * This class is responsible for managing the loading and showing of an
 * interstitial ad.
 * <br>
 * Make sure to add the following tags to your AndroidManifest.xml
 * under the application tag:
 *      <p>
 *  <pre>
 *  {@code
 *  <activity
 *                android:name="in.ubee.api.ads.AdActivity"
 *                android:configChanges="keyboardHidden|orientation|screenSize" >
 *   </activity>
 *    }
 *  </pre>
 *  <p>
 * For each InterstitialAd you build one instance of this class.
 *
 */
public class InterstitialAd {

  public static final String TAG = Logger.makeTag("InterstitialAd");

  public static final int TIMEOUT_MIN = 5;

  /**
   * Represents the state of the InterstitialAd
   */
  private enum AdState {
    /**
     * Default state.
     */
    UNLOADED,
    /**
     * Loading an AD.
     */
    LOADING,
    /**
     * Ad is loaded and awaiting to be shown.
     */
    LOADED,
    /**
     * Its not possible to load or show a new Ad using this InterstitialAd.
     * A new object needs to be created.
     */
    FINISHED
  }

  private final Context mContext;
  private AdState mState;
  private int mScreenOrientation;
  private int mRequestTimeout;

  private InterstitialAdListener mListener;
  private Advertisement mAd;
  // The AdWebView is the object that contains the ad.
  private AdWebView mAdWebView;

  /**
   * Constructor
   *
   * @param context the context whose application context is used
   */
  public InterstitialAd(Context context) {
    Validator.notNull(context, "Context");

    // Only the application context is kept, so this object never holds an activity alive.
    mContext = context.getApplicationContext();

    // Default timeout in seconds; setRequestTimeout clamps later values to at least TIMEOUT_MIN.
    mRequestTimeout = 7;

    mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    // When the ads feature is disabled at construction, the object starts FINISHED and can never
    // load.
    mState = InitSource.Feature.ADS.isEnabled() ? AdState.UNLOADED : AdState.FINISHED;
  }

  /**
   * This method allows you to manually request a new interstitial ad with an ad request
   * built from the saved user profile.
   */
  public void loadAd() {
    // request ad
    AdRequest adRequest = null;
    // With ads disabled, a null request is passed on so the overload below reports the failure on
    // its own thread.
    if (InitSource.Feature.ADS.isEnabled()) {
      adRequest = new AdRequest();
      // get user profile
      UserProfile profile = UserProfile.getSavedProfile(mContext);
      adRequest.setUserProfile(profile);
    }
    // load the ad using given ad request
    loadAd(adRequest);
  }

  /**
   * This method allows you to manually request a new interstitial ad with an ad request.
   *
   * @param request
   *          AdRequest - use this object to give additional information
   *          to the Interstitial Ad Server.
   */
  public void loadAd(final AdRequest request) {
    // All state reads and writes happen inside the posted runnable, so loadAd and show see state
    // changes in the order they were posted.
    ThreadPool.postOnMain(new Runnable() {
        @Override
        public void run() {
          DevLogger.i("Loading InterstitialAd" +
              ((request == null) ? "" : ". " + request));

          if (!Validator.isValidSDKVersion()) {
            DevLogger.w("InterstitialAd.loadAd() failed. Invalid SDK Version");
            // An unsupported SDK makes this object permanently unusable; a new instance is needed.
            mState = AdState.FINISHED;
            notifyOnAdError(AdError.INVALID_SDK_VERSION);
            return;
          }

          // LOADING is let through even when the feature has since been disabled, so a second load
          // call only logs a warning.
          if (mState == AdState.LOADING || InitSource.Feature.ADS.isEnabled()) {
            if (mState == AdState.UNLOADED) {
              // The orientation is resolved once, on the first load, from the current
              // configuration, so later rotations do not change the requested ad type.
              if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                mScreenOrientation = mContext.getResources().getConfiguration().orientation;
              }

              final AdType type = AdType.getFullscreenType(mContext, mScreenOrientation);
              AdRequestParams adRequestParams = new AdRequestParams(type, request, mRequestTimeout);
              mState = AdState.LOADING;

              AdLoader.load(new AdLoadCallback(mContext, adRequestParams) {
                  @Override
                  public void onError(AdError error) {
                    mState = AdState.UNLOADED;
                    notifyOnAdError(error);
                  }

                  @Override
                  public void onAdLoaded(DisplayAdvertisement ad, AdWebView adWebView) {
                    // The state becomes LOADED even when no web view came back, so isLoaded()
                    // returns true while getContent() is null.
                    mAd = ad;
                    mAdWebView = adWebView;
                    mState = AdState.LOADED;
                    if (mAdWebView != null) {
                      notifyOnAdReady();
                    } else {
                      notifyOnAdError(AdError.INTERNAL_ERROR);
                    }
                  }
                });
            } else if (mState == AdState.LOADING) {
              DevLogger.w("InterstitialAd load error: The InterstitialAd is already loading");

            } else if (mState == AdState.LOADED) {
              DevLogger.w("InterstitialAd load error: The InterstitialAd is loaded."
                  + " Call the show method if you want to open it");
              // A repeated load on a loaded ad reports readiness again instead of fetching a new
              // ad.
              notifyOnAdReady();

            } else if (mState == AdState.FINISHED) {
              DevLogger.w("InterstitialAd load error: The InterstitialAd is finished."
                  + " Create another InterstitialAd object if you wish to show interstitials");
              notifyOnAdError(AdError.REQUEST_INVALID);
            }
          } else {
            DevLogger.w("InterstitialAd.loadAd() failed. Invalid sdk state");
            // A disabled feature while UNLOADED also finishes the object for good.
            mState = AdState.FINISHED;
            notifyOnAdError(AdError.INTERNAL_ERROR);
          }
        }
      });
  }

  /**
   * Shows the loaded ad by starting the ad activity and then sets {@link #mState} to {@link AdState#FINISHED}.
   * If the ad is not loaded, the ad is already finished or the ad activity is missing,
   * {@link #notifyOnAdError(AdError)} is called passing {@link AdError#REQUEST_INVALID}.
   */
  public void show() {
    ThreadPool.postOnMain(new Runnable() {
        @Override
        public void run() {
          // show() is single-use: FINISHED is set only after the activity starts, so a missing
          // activity leaves the ad LOADED and show can be retried.
          if (mState == AdState.LOADED) {
            try {
              AdActivity.startActivityToShowInterstitialAd(mContext, InterstitialAd.this);
              mState = AdState.FINISHED;

            } catch (ActivityNotFoundException e) {
              DevLogger.e("InterstitialAd show error: " + "Missing " + AdActivity.class.getName());
              notifyOnAdError(AdError.REQUEST_INVALID);
            }
          } else if (mState == AdState.FINISHED) {
            DevLogger.w("InterstitialAd show error: The InterstitialAd is finished."
                + " Create another InterstitialAd object if you wish to show interstitials");
            notifyOnAdError(AdError.REQUEST_INVALID);

          } else {
            DevLogger.w("InterstitialAd show error: The InterstitialAd needs to be loaded before trying to show it");
            notifyOnAdError(AdError.REQUEST_INVALID);
          }
        }
      });
  }

  /**
   * You can register a listener to receive callbacks for different events fired
   * by an Interstitial Ad.
   * <p/>
   * For instance use the public method
   * {@link in.ubee.api.ads.interstitial.InterstitialAdListener#onAdReady(InterstitialAd)}
   * to check if the InterstitialAd is ready for showing (call the
   * {@link #show()} method in order to show the ad)
   *
   * @param listener the listener to notify
   */
  public void setInterstitialAdListener(InterstitialAdListener listener) {
    mListener = listener;
  }

  /**
   * Sets the maximum time in seconds that the interstitial advertisement request may take before failing.
   * The minimum value allowed is {@value #TIMEOUT_MIN} and if a smaller value is supplied then the
   * request timeout is going to be set to the minimum.
   *
   * @param secs - the timeout in seconds
   */
  public void setRequestTimeout(int secs) {
    // Values below the minimum are raised, for example 2 becomes 5, and there is no upper bound.
    mRequestTimeout = secs < TIMEOUT_MIN ? TIMEOUT_MIN : secs;
  }

  /**
   * Checks if the interstitial ad is loaded and ready to be shown.
   *
   * @return true if the ad is loaded and ready, false otherwise.
   */
  public boolean isLoaded() {
    // This reads the state outside the posted runnables, so it may lag behind a load or show that
    // is still queued.
    return (mState == AdState.LOADED);
  }

  Advertisement getAd() {
    return mAd;
  }

  /**
   * Gets the screen orientation used to render the ad. Defaults to
   * {@link android.content.pm.ActivityInfo#SCREEN_ORIENTATION_UNSPECIFIED SCREEN_ORIENTATION_UNSPECIFIED}.
   *
   * @return int representing the screen orientation.
   */
  public int getScreenOrientation() {
    return mScreenOrientation;
  }

  /**
   * Sets the screen orientation used to render the ad.
   * Defaults to {@link android.content.pm.ActivityInfo#SCREEN_ORIENTATION_UNSPECIFIED
   * SCREEN_ORIENTATION_UNSPECIFIED}, in which case the orientation of the current
   * configuration is used when the ad is loaded.
   *
   * @param orientation - int constant representing the screen orientation,
   *                      for example {@link android.content.pm.ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE SCREEN_ORIENTATION_LANDSCAPE}
   */
  public void setScreenOrientation(int orientation) {
    mScreenOrientation = orientation;
  }

//------------------------------ Notify listener methods -----------------------------------------

  /**
   * Notifies the listener that the "ad opened" event has fired.
   */
  protected void notifyOnAdOpened() {
    if (mListener != null) {
      mListener.onAdOpened(this);
    }
  }

  /**
   * Notifies the listener that the InterstitialAd is ready for showing.
   * After calling the {@link #show()} method this method won't be called anymore.
   */
  protected void notifyOnAdReady() {
    DevLogger.i("The InterstitialAd is ready to be shown");
    if (mListener != null) {
      mListener.onAdReady(this);
    }
  }

  /**
   * Notifies the listener that the "ad error" event has fired.
   *
   * @param error The errorCode of the error that occurred.
   */
  protected void notifyOnAdError(AdError error) {
    DevLogger.w("InterstitialAd error: " + error);
    if (mListener != null) {
      mListener.onAdError(this, error);
    }
  }

  /**
   * Notifies the listener that the "left application" event has fired.
   */
  protected void notifyOnAdLeftApplication() {
    if (mListener != null) {
      mListener.onAdLeftApplication(this);
    }
  }

  /**
   * Notifies the listener that the "ad closed" event has fired.
   */
  protected void notifyOnAdClosed() {
    if (mListener != null) {
      mListener.onAdClosed(this);
    }
  }

  Object getContent() {
    return mAdWebView;
  }

//------------------------------ Destroy method --------------------------------------------------

  /**
   * Destroys the InterstitialAd by releasing the reference to the loaded ad view.
   */
  public void destroy() {
    // Only the view reference is released; the state is unchanged, so a LOADED ad may still be
    // shown with a null view.
    mAdWebView = null;
  }
}
