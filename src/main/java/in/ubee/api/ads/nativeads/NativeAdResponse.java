package in.ubee.api.ads.nativeads;

import android.content.Context;

import in.ubee.api.InitSource;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.core.AdClick;
import in.ubee.api.models.NativeAd;
import in.ubee.private_.AdVisualizer;
import in.ubee.private_.ErrorLogger;
import in.ubee.private_.LogTag;

public final class NativeAdResponse {

  private static final String TAG = LogTag.forClass(NativeAdResponse.class);

  private final AdVisualizer mVisualizationManager;
  private final NativeAd mNativeAd;

  /**
   * The visualizer is built once per response, so impressions are tracked per NativeAdResponse.
   */
  NativeAdResponse(NativeAd nativeAd) {
    mVisualizationManager = new AdVisualizer(nativeAd);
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

  public String getMainImageUrl() {
    return mNativeAd.getMainImageUrl();
  }

  public String getCallToAction() {
    return mNativeAd.getCallToAction();
  }

  public void performClick(Context context) {
    try {
      // The click is built with an empty string as its second argument.
      AdClick adClick = AdClick.forAd(mNativeAd, "");
      AdActivity.startActivityToManageAdClick(context, mNativeAd, adClick);

    } catch (Throwable e) {
      ErrorLogger.log(TAG, e, InitSource.Feature.ADS);
    }
  }

  public void registerImpression(Context context) {
    // The caller decides when the ad counts as seen; nothing here calls this automatically.
    mVisualizationManager.registerImpression(context);
  }
}
