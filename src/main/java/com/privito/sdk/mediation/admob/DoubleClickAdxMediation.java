/*
 * Registers the DoubleClick AdX network under three names and builds native adapters for it by
 * reusing the AdMob adapters, with the app-install and content suffixes choosing the adapter type.
 */
package com.privito.sdk.mediation.admob;

import android.content.Context;
import android.support.annotation.NonNull;

import com.privito.sdk.mediation.AdRequestData;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeMediationAdapter;

import java.util.Arrays;
import java.util.List;

public class DoubleClickAdxMediation extends AdMobMediation {
  @NonNull
  private static final String DOUBLE_CLICK_ADX = "doubleclick-adx";
  /**
   * The suffixes give ids such as doubleclick-adx_ntv_app_inst and doubleclick-adx_ntv_cont_ads.
   */
  private static final String APP_INSTALL = DOUBLE_CLICK_ADX + "_ntv_app_inst";
  private static final String CONTENT_ADS = DOUBLE_CLICK_ADX + "_ntv_cont_ads";

  @NonNull
  @Override
  public String name() {
    return DOUBLE_CLICK_ADX;
  }

  @NonNull
  @Override
  public List<String> names() {
    return Arrays.asList(DOUBLE_CLICK_ADX, APP_INSTALL, CONTENT_ADS);
  }

  @NonNull
  @Override
  public NativeMediationAdapter buildNativeAdAdapter(@NonNull final Context context,
                                                     @NonNull final String adNetworkId,
                                                     @NonNull final AdRequestData adRequestData,
                                                     final boolean enableVideo,
                                                     @NonNull final MediationListener mediationListener,
                                                     @NonNull final MediationLogger mediationLogger)
      throws InvalidConfigurationException {

    // Args are built before the id is checked, so this runs even for an id that then throws.
    final Args args = buildArgs(adRequestData);
    final AdMobNativeMediationAdapter adapter;
    // The id picks the subclass; for example doubleclick-adx_ntv_cont_ads gives the content
    // adapter, while any other id, including the bare doubleclick-adx listed in names(), throws
    // InvalidConfigurationException.
    switch (adNetworkId) {
      case APP_INSTALL:
        adapter = new AdMobAppInstallNativeMediationAdapter(args, context, mediationListener, mediationLogger);
        break;
      case CONTENT_ADS:
        adapter = new AdMobContentNativeMediationAdapter(args, context, mediationListener, mediationLogger);
        break;
      default:
        throw new InvalidConfigurationException("[" + adNetworkId + "] not supported on [admob]");
    }

    return adapter;
  }
}
