/*
 * Wraps a Yandex native ad so the SDK's generic native ad layer can load and show it. The
 * constructor may activate Yandex Metrica. load() builds a request from targeting parameters and
 * the last known location, and gives it to a Yandex loader. That loader answers with either an
 * app-install ad or a content ad; the callback copies its images and texts into the wrapper's
 * assets, keeps the ad in yandexNativeAd and reports to abstractNativeAdListener. render() then
 * needs that stored ad to wrap the bound views in the matching Yandex view, and destroy() drops
 * it.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenor.android.sdk.location.LocationTracker;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdListener;
import com.nordenor.android.sdk.nativeads.NativeAdWrapper;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.yandex.metrica.YandexMetrica;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAdAssets;
import com.yandex.mobile.ads.nativeads.NativeAdEventListener;
import com.yandex.mobile.ads.nativeads.NativeAdException;
import com.yandex.mobile.ads.nativeads.NativeAdImage;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdLoaderConfiguration;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAd;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAdView;
import com.yandex.mobile.ads.nativeads.NativeContentAd;
import com.yandex.mobile.ads.nativeads.NativeContentAdView;
import com.yandex.mobile.ads.nativeads.NativeGenericAd;

import java.util.ArrayList;

public class YandexNativeAdapter extends NativeAdWrapper {

	/**
	 * Set only in the two success callbacks of load() and cleared by destroy(); while it is null,
	 * render() attaches no Yandex view.
	 */
	private NativeGenericAd yandexNativeAd;

	/**
	 * A listener tagged with the YANDEX network type and no overrides; every load, failure and
	 * click report in this class goes through it.
	 */
	final NativeAdListener abstractNativeAdListener = new NativeAdListener(AdNetworkType.YANDEX){
	
	};

	private String apiKey;

	private String blockId;

	public YandexNativeAdapter(@NonNull Context context, AdClientNativeAd nativeAd, String apiKey, String blockId)
			throws Exception {
		super(context, nativeAd);
		this.apiKey = apiKey;
		this.blockId = blockId;
		// TextUtils.isEmpty is true for both null and "", so Metrica is activated only when a real
		// key was passed.
		if (!TextUtils.isEmpty(apiKey)) {
			YandexMetrica.activate(context.getApplicationContext(), apiKey);
		}
	}

	/**
	 * False while no ad is stored, but render() checks for null first, so there a false result
	 * means the stored ad is an app-install ad.
	 */
	private boolean isContentAd() {
		return yandexNativeAd instanceof NativeContentAd;
	}

	@Override
	public void load(@NonNull final Context context) throws Exception {

		final NativeAdLoaderConfiguration adLoaderConfiguration = new NativeAdLoaderConfiguration
				.Builder(blockId, true)
				.setImageSizes("small", "medium", "large")
				.build();

		final NativeAdLoader mNativeAdLoader = new NativeAdLoader(context.getApplicationContext(), adLoaderConfiguration);

		mNativeAdLoader.setOnLoadListener(new NativeAdLoader.OnLoadListener() {
			@Override
			public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
				AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onAdFailedToLoad: " + adRequestError.getDescription());
				abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd, "Error code: " + adRequestError.getDescription());
			}

			@Override
			public void onAppInstallAdLoaded(@NonNull final NativeAppInstallAd nativeAppInstallAd) {

				NativeAdAssets assets = nativeAppInstallAd.getAdAssets();

				// For app-install ads the main image is required only if the layout binds a
				// main_img view. Example: no image and no bound view still succeeds, just without
				// a main_img asset.
				final boolean isImageViewBound = nativeAd.isViewBound("main_img");

				NativeAdImage image = assets.getImage();
				if (image == null && isImageViewBound) {
					AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onAdFailedToLoad: " +
							" Required image asset not present.", null);
					abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd, "Required image asset not present.");
				} else {

					if (image != null) {
						addImageAsset("main_img", new ImageAsset(image.getBitmap(),
								image.getWidth(), image.getHeight()));
					}

					// The icon falls back to the favicon; if both are null, no icon_img asset is
					// added.
					image = assets.getIcon();
					if (image != null) {
						addImageAsset("icon_img", new ImageAsset(image.getBitmap(),
								image.getWidth(), image.getHeight()));
					} else {
						image = assets.getFavicon();
						if (image != null) {
							addImageAsset("icon_img", new ImageAsset(image.getBitmap(),
									image.getWidth(), image.getHeight()));
						}
					}

					addTextAsset("title_asset", assets.getTitle());
					addTextAsset("description_asset", assets.getBody());
					addTextAsset("cta_asset", assets.getCallToAction());
					addTextAsset("sponsored_asset", assets.getSponsored());
					addTextAsset("age_asset", assets.getAge());
					addTextAsset("warning_asset", assets.getWarning());

					// The ad is stored only after all assets are copied and before onLoadedAd, so
					// a render triggered by that callback finds it.
					yandexNativeAd = nativeAppInstallAd;
					AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onAppInstallAdLoaded");
					abstractNativeAdListener.onLoadedAd(context, nativeAd, true);
				}
			}

			@Override
			public void onContentAdLoaded(@NonNull NativeContentAd nativeContentAd) {
				NativeAdAssets yandexNativeAdAssets = nativeContentAd.getAdAssets();

				final boolean isImageViewBound = nativeAd.isViewBound("main_img");

				NativeAdImage image = yandexNativeAdAssets.getImage();

				// Content ads are stricter than app-install ads: they fail when the main_img view
				// is unbound even if an image exists, and when the image is missing even if the
				// view is bound.
				if (!isImageViewBound  || image == null) {
					AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onAdFailedToLoad: " +
							" Required image asset not present.", null);
					abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd, "Required image asset not present.");

				} else {
					addImageAsset("main_img", new ImageAsset(image.getBitmap(),
							image.getWidth(), image.getHeight()));


					image = yandexNativeAdAssets.getIcon();
					if (image != null) {
						addImageAsset("icon_img", new ImageAsset(image.getBitmap(),
								image.getWidth(), image.getHeight()));
					} else {
						image = yandexNativeAdAssets.getFavicon();
						if (image != null) {
							addImageAsset("icon_img", new ImageAsset(image.getBitmap(),
									image.getWidth(), image.getHeight()));
						}
					}

					addTextAsset("title_asset", yandexNativeAdAssets.getTitle());
					addTextAsset("description_asset", yandexNativeAdAssets.getBody());
					addTextAsset("cta_asset", yandexNativeAdAssets.getCallToAction());
					addTextAsset("sponsored_asset", yandexNativeAdAssets.getSponsored());
					addTextAsset("age_asset", yandexNativeAdAssets.getAge());
					addTextAsset("warning_asset", yandexNativeAdAssets.getWarning());

					// Stored only on the success path, so a failed content ad leaves any earlier
					// value untouched.
					yandexNativeAd = nativeContentAd;
					AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onContentAdLoaded");
					abstractNativeAdListener.onLoadedAd(context, nativeAd, true);
				}
			}
		});


		final AdRequest.Builder builder = new AdRequest.Builder();

		// The targeting parameters come from the parent ad's parameter parser; a null result still
		// allows a request with location only.
		final TargetingParams params = getNativeAd().getParamParser().getTargetingParams();

		if (params != null) {
			// An explicit targeting location takes priority; the tracker's last location is used
			// only when none is given, and no location is sent if both are null.
			if (params.getLocation() != null) {
				builder.withLocation(params.getLocation());
			} else {
				if (LocationTracker.getInstance().getLastLocation() != null) {
					builder.withLocation(LocationTracker.getInstance().getLastLocation());
				}
			}

			if (params.getSearchQueries() != null) {
				final String separator = ",";
				// Search queries are joined with commas, e.g. ["news","sport"] becomes
				// "news,sport".
				String result = TextUtils.join(separator, params.getSearchQueries());
				builder.withContextQuery(result);
			}

			if (params.getKeywords() != null) {
				// Keywords are passed as a new ArrayList built from the targeting collection.
				builder.withContextTags(new ArrayList<String>(params.getKeywords()));
			}
		} else {
			if (LocationTracker.getInstance().getLastLocation() != null) {
				builder.withLocation(LocationTracker.getInstance().getLastLocation());
			}
		}

		// The request is sent here; results arrive later through the listener set above, which
		// must be registered before this call.
		mNativeAdLoader.loadAd(builder.build());
	}

	@Override
	protected synchronized void render(@NonNull final AdClientNativeAdView adClientNativeAdView) {
		// Clearing first means no view from an earlier render stays attached when no ad is stored.
		adClientNativeAdView.setCurrentSupportView(null);
		if (yandexNativeAd != null) {

			// Only onAdLeftApplication is reported to the SDK, as a click; opening and closing are
			// just logged.
			yandexNativeAd.setAdEventListener(new NativeAdEventListener() {
				@Override
				public void onAdClosed() {
					AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onAdClosed");
				}

				@Override
				public void onAdLeftApplication() {
					AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onAdLeftApplication");
					abstractNativeAdListener.onClickedAd(adClientNativeAdView.getContext(), getNativeAd());
				}

				@Override
				public void onAdOpened() {
					AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: onAdOpened");
				}
			});

			// The Yandex view takes the host view's width and height. If the host has no layout
			// params, it uses MATCH_PARENT width and WRAP_CONTENT height.
			ViewGroup.LayoutParams current = adClientNativeAdView.getLayoutParams();
			final FrameLayout.LayoutParams adMobViewLayoutParams = new FrameLayout.LayoutParams(current != null ? current.width : ViewGroup.LayoutParams.MATCH_PARENT,
					current != null ? current
							.height : ViewGroup.LayoutParams.WRAP_CONTENT);
			if (isContentAd()) {
				final NativeContentAdView yandexView = new NativeContentAdView(adClientNativeAdView.getContext().getApplicationContext());
				yandexView.setLayoutParams(adMobViewLayoutParams);
				// The Yandex view becomes the support view before the asset views are looked up.
				// Those views are found by the same keys that load() used to store the assets.
				adClientNativeAdView.setCurrentSupportView(yandexView);
				yandexView.setIconView((ImageView) getNativeAd()
						.getRenderer().getViewByKey(adClientNativeAdView, "icon_img"));
				yandexView.setImageView((ImageView) getNativeAd()
						.getRenderer().getViewByKey(adClientNativeAdView, "main_img"));
				yandexView.setTitleView((TextView) getNativeAd()
						.getRenderer().getViewByKey(adClientNativeAdView, "title_asset"));
				yandexView.setBodyView((TextView) getNativeAd()
						.getRenderer().getViewByKey(adClientNativeAdView, "description_asset"));
				yandexView.setCallToActionView((Button) getNativeAd()
						.getRenderer().getViewByKey(adClientNativeAdView, "cta_asset"));
				yandexView.setAgeView((TextView) getNativeAd()
						.getRenderer().getViewByKey(adClientNativeAdView, "age_asset"));
				yandexView.setSponsoredView((TextView) getNativeAd()
						.getRenderer().getViewByKey(adClientNativeAdView, "sponsored_asset"));
				yandexView.setWarningView((TextView) getNativeAd()
						.getRenderer().getViewByKey(adClientNativeAdView, "warning_asset"));
				// A bind failure is only logged, and the Yandex view stays set as the support
				// view.
				try {
					((NativeContentAd) yandexNativeAd).bindContentAd(yandexView);
				} catch (NativeAdException e) {
					AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: bind error: " + e.getMessage(), e);
				}
			} else {
				// Same view wiring as the content branch, but with the app-install view type and
				// bind call.
				final NativeAppInstallAdView yandexView = new NativeAppInstallAdView(adClientNativeAdView
						.getContext().getApplicationContext());
				yandexView.setLayoutParams(adMobViewLayoutParams);
				adClientNativeAdView.setCurrentSupportView(yandexView);
				yandexView.setIconView((ImageView) getNativeAd()
						.getRenderer().getViewByKey(adClientNativeAdView, "icon_img"));
				yandexView.setImageView((ImageView) getNativeAd()
						.getRenderer().getViewByKey(adClientNativeAdView, "main_img"));
				yandexView.setTitleView((TextView) getNativeAd()
						.getRenderer().getViewByKey(adClientNativeAdView, "title_asset"));
				yandexView.setBodyView((TextView) getNativeAd()
						.getRenderer().getViewByKey(adClientNativeAdView, "description_asset"));
				yandexView.setCallToActionView((Button) getNativeAd()
						.getRenderer().getViewByKey(adClientNativeAdView, "cta_asset"));
				yandexView.setAgeView((TextView) getNativeAd()
						.getRenderer().getViewByKey(adClientNativeAdView, "age_asset"));
				yandexView.setSponsoredView((TextView) getNativeAd()
						.getRenderer().getViewByKey(adClientNativeAdView, "sponsored_asset"));
				yandexView.setWarningView((TextView) getNativeAd()
						.getRenderer().getViewByKey(adClientNativeAdView, "warning_asset"));
				try {
					((NativeAppInstallAd) yandexNativeAd).bindAppInstallAd(yandexView);
				} catch (NativeAdException e) {
					AdClientLog.d("AdClientSDK", "[YANDEX] [NATIVE]: bind error: " + e.getMessage(), e);
				}
			}
		}
		// Runs whether or not an ad was stored, so the privacy icon flag is always cleared after
		// render.
		setSupportNetworkHasPrivacyIcon(false);
	}

	@Override
	public void destroy() {
		// Dropping the reference makes any later render() attach nothing before the parent's own
		// cleanup runs.
		if (yandexNativeAd != null) {
			yandexNativeAd = null;
		}
		super.destroy();
	}

	@Override
	public boolean isImpressionsSentBySupportNetwork() {
		// A constant true, independent of load or render state.
		return true;
	}

	@Override
	public boolean waitForShowedMinimalTimeFromSupportNetwork() {
		// A constant false, independent of load or render state.
		return false;
	}

	@Override
	public boolean isRequiredViewsPresent() {
		// Each of these eight keys must have a bound view, and the loop returns false at the first
		// unbound one. main_img is not checked here; load() handles its absence per ad type.
		for (final String assetName : new String[]{
				"privacy_icon_img_asset",
				"title_asset",
				"cta_asset",
				"age_asset",
				"description_asset",
				"icon_img",
				"sponsored_asset",
				"warning_asset"
		})
			if (!nativeAd.isViewBound(assetName))
				return false;
		return true;
	}
}
