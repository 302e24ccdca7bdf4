/*
 * Requests a native ad through AdLoader and reports the outcome to a RequestListener. requestAd
 * first runs the SDK-version and ads-enabled checks, and starts a load only when both pass. Every
 * result, success or error, reaches the listener on the main thread through ThreadPool.postOnMain.
 */
package in.ubee.api.ads.nativeads;

import android.content.Context;

import in.ubee.api.InitSource;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdLoader;
import com.nornera.android.ads.private_.NativeAdvertisement;
import com.nornera.android.ads.private_.AdRequestParams;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.util.ThreadPool;

public final class NativeAdManager {

  public interface RequestListener {

    public void onAdReceived(NativeAdResponse nativeAdResponse);

    public void onAdError(AdError adError);
  }

  /**
   * Returns at once, and the listener is never called on the caller's stack, because both the
   * early error path and the load callbacks post to the main thread. Every path calls the listener
   * without a null check, so a non-null listener is required.
   */
  public static void requestAd(final Context appContext, final AdRequest adRequest,
      final RequestListener listener) {
    if (checkForErrorsBeforeRequesting(listener)) {
      DevLogger.i("Requesting NativeAd" + ((adRequest == null) ? "" : ". " + adRequest));
      // Always asks for the NATIVE_LARGE type with a fixed timeout of 7, which is also the request
      // timeout InterstitialAd starts with.
      final AdRequestParams adRequestParams = new AdRequestParams(AdType.NATIVE_LARGE, adRequest,
          7);

      AdLoader.load(new NativeAdLoadCallback(appContext, adRequestParams) {
        @Override
        protected void onNativeAdLoaded(NativeAdvertisement nativeAd) {
          DevLogger.i("NativeAd received");
          // The ad is wrapped before posting, so the listener receives a ready NativeAdResponse on
          // the main thread.
          final NativeAdResponse adResponse = new NativeAdResponse(nativeAd);
          ThreadPool.postOnMain(new Runnable() {
            @Override
            public void run() {
              listener.onAdReceived(adResponse);
            }
          });
        }

        @Override
        public void onError(AdError error) {
          DevLogger.i("NativeAd request has failed with error: " + error);
          notifyAdError(listener, error);
        }
      });
    }
  }

  /**
   * Returns true only when both checks pass. Otherwise the listener gets the first failing check's
   * error, with INVALID_SDK_VERSION taking precedence over INTERNAL_ERROR, and the false result
   * stops requestAd before any load.
   */
  private static boolean checkForErrorsBeforeRequesting(RequestListener listener) {
    boolean requiredParametersSet = false;
    if (!Validator.isValidSDKVersion()) {
      DevLogger.w("AdView.loadAd() failed. AdView already destroyed");
      notifyAdError(listener, AdError.INVALID_SDK_VERSION);

    } else if (!InitSource.Feature.ADS.isEnabled()) {
      DevLogger.w("NativeAdManager.requestAd() failed. The SDK is in a invalid state"
          + ". Check the log for the error that caused it");
      notifyAdError(listener, AdError.INTERNAL_ERROR);

    } else {
      // no error
      requiredParametersSet = true;
    }
    return requiredParametersSet;
  }

  /**
   * Posts rather than calling directly, so errors arrive on the main thread just as successful
   * results do.
   */
  private static void notifyAdError(final RequestListener listener, final AdError adError) {
    ThreadPool.postOnMain(new Runnable() {
      @Override
      public void run() {
        listener.onAdError(adError);
      }
    });
  }
}
