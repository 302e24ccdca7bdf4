/*
 * Read-only view of one loaded native ad, handed to RequestListener.onAdReceived. The getters pass
 * the ad's fields through unchanged. performClick and registerImpression forward to the click
 * activity and to a VisualizationManager that is built once per response over the same ad.
 */
package in.ubee.api.ads.nativeads;

import android.content.Context;

import in.ubee.api.InitSource;
import in.ubee.api.ads.AdActivity;
import com.nornera.android.ads.core.AdClickUrl;
import com.nornera.android.ads.private_.NativeAdvertisement;
import com.nornera.android.ads.private_.VisualizationManager;
import in.ubee.private_.ErrorLogger;
import com.nornera.android.core.log.Logger;

public final class NativeAdResponse {

  private static final String TAG = Logger.makeTag(NativeAdResponse.class);

  private final VisualizationManager mVisualizationManager;
  private final NativeAdvertisement mNativeAd;

  /**
   * Package-private, so only code in this package, such as NativeAdManager, creates responses.
   */
  NativeAdResponse(NativeAdvertisement nativeAd) {
    mVisualizationManager = new VisualizationManager(nativeAd);
    mNativeAd = nativeAd;
  }

  public String getTitle() {
    return mNativeAd.getTitle();
  }

  public String getDescription() {
    return mNativeAd.getDescription();
  }

  public Double getRating() {
    return mNativeAd.getRating();
  }

  public String getHighlightText() {
    return mNativeAd.getHighlightText();
  }

  public String getIconUrl() {
    return mNativeAd.getIconUrl();
  }

  /**
   * Reads the ad's getImageUrl value.
   */
  public String getMainImageUrl() {
    return mNativeAd.getImageUrl();
  }

  public String getCallToAction() {
    return mNativeAd.getCallToAction();
  }

  public void performClick(Context context) {
    // Any Throwable raised while building the click URL or starting the activity is logged under
    // the ads feature and swallowed, so the caller never sees a failure.
    try {
      AdClickUrl adClick = AdClickUrl.forLabel(mNativeAd, "");
      AdActivity.startActivityToManageAdClick(context, mNativeAd, adClick);

    } catch (Throwable e) {
      ErrorLogger.log(TAG, e, InitSource.Feature.ADS);
    }
  }

  /**
   * Impression counting is left entirely to the VisualizationManager held for this ad.
   */
  public void registerImpression(Context context) {
    mVisualizationManager.registerImpression(context);
  }
}
