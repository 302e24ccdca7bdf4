package com.nornera.android.ads.custom;

import android.content.Context;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import com.nornera.android.ads.core.AdRequestCallback;
import com.nornera.android.ads.core.AdRequestManager;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.private_.AdRequestParams;
import com.nornera.android.ads.private_.CustomAd;
import com.nornera.android.profile.UserProfile;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;

public class CustomAdManager
{
  private CustomAdManager()
  {
  }

  /**
   * Request for a Custom ad
   *
   * @param context The context for ad request.
   * @param adRequest The ad request object that contains information for targeting.
   * @param listener Listener for handling the response.
   */
  public static void requestAd(Context context, final AdRequest adRequest, final RequestListener listener)
  {
    // When the SDK version check fails, the listener has already been notified with
    // INVALID_SDK_VERSION and no request is sent.
    if (checkForErrorsBeforeRequesting(listener))
    {

      // A null ad request is allowed and is only left out of the log line.
      DevLogger.i("Requesting CustomAd" + (adRequest != null ? ". " + adRequest : ""));
      AdRequestParams request = new AdRequestParams(AdType.CUSTOM, adRequest, 7);
      AdRequestManager.request(new AdRequestCallback<CustomAd, Void>(context, request)
      {
        @Override
        public void onSuccess(CustomAd ad)
        {
          DevLogger.i("CustomAd received");
          final CustomAdResponse response = new CustomAdResponse(ad);
          // The listener is always called on the main thread, for both success and error, and is
          // used without a null check, so it must not be null.
          ThreadPool.executeInMain(new Runnable()
          {
            @Override
            public void run()
            {
              listener.onAdReceived(response);
            }
          });
        }

        @Override
        public void onError(AdError error)
        {
          DevLogger.w("CustomAd request has failed with error: " + error);
          notifyAdError(listener, error);
        }
      });
    }
  }

  /**
   * Request for a CustomAd.
   *
   * @param context The context for ad request.
   * @param listener Listener for handling the response.
   */
  public static void requestAd(Context context, final RequestListener listener)
  {
    // Without a valid targeting module the request goes out with a null AdRequest, so no saved
    // user profile is attached.
    AdRequest adRequest = null;
    if (AdsModules.TARGETING.isValid())
    {
      adRequest = new AdRequest();
      adRequest.setUserProfile(UserProfile.getSavedProfile(context));
    }
    requestAd(context, adRequest, listener);
  }

  /**
   * Returns false after it has already reported the error to the listener, so callers must not
   * report it again.
   */
  private static boolean checkForErrorsBeforeRequesting(RequestListener listener)
  {
    boolean valid = true;

    //Check SDK Version
    if (!Validator.isValidSDKVersion())
    {
      DevLogger.w("Request ad failed. Unsupported Android SDK version.");
      notifyAdError(listener, AdError.INVALID_SDK_VERSION);
      valid = false;
    }

    return valid;
  }

  private static void notifyAdError(final RequestListener listener, final AdError adError)
  {
    ThreadPool.executeInMain(new Runnable()
    {
      @Override
      public void run()
      {
        listener.onAdError(adError);
      }
    });
  }

  /**
   * Used for getting listener callbacks on custom ad requests.
   */
  public interface RequestListener
  {
    /**
     * Will be called if the ad is received correct.
     */
    void onAdReceived(CustomAdResponse response);

    /**
     * Will be called if there are errors on the response.
     */
    void onAdError(AdError error);
  }
}
