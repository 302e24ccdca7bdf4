/*
 * An activity that hosts a single ad fragment, chosen by an execution mode carried in its intent.
 * The static start methods check their inputs, put the mode and any ad or click URLs into the
 * intent, and start the activity. onCreate reads the mode, from saved state on recreation, sets
 * the theme, then reuses the fragment restored under TAG or builds one and adds it to the content
 * view. Back presses go to the fragment first, and any error is logged and finishes the activity.
 * Interstitial mode passes its ad through AdLoader's shared slot, which is set before the start
 * and cleared in onDestroy.
 */
package in.ubee.api.ads;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.nornera.android.ads.private_.AdActivityParams;
import com.nornera.android.core.util.FragmentBuilder;

import in.ubee.android.R;
import com.nornera.android.ads.core.AdClickUrl;
import in.ubee.api.ads.core.AdLoader;
import in.ubee.api.ads.interstitial.InterstitialAd;
import in.ubee.api.ads.interstitial.InterstitialAdFactory;
import in.ubee.api.ads.notification.NotificationAdFactory;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.NotificationAdvertisement;
import in.ubee.api.InitSource.Feature;
import in.ubee.api.SdkInitializer;
import com.nornera.android.ads.private_.BaseAdFragment;
import in.ubee.private_.ErrorLogger;
import com.nornera.android.core.log.Logger;
import in.ubee.private_.ManageAdClickFragmentFactory;
import in.ubee.private_.WebContentFragmentFactory;

@SuppressLint("Registered")
public class AdActivity extends Activity {

	/**
	 * Also used as the fragment tag, so onCreate can find a fragment the fragment manager restored
	 * after recreation.
	 */
	private static final String TAG = Logger.makeTag(AdActivity.class);
	/**
	 * The mode key is written to both the intent and the saved instance state, so the mode
	 * survives recreation.
	 */
	private static final String EXTRA_PARAM_EXECUTION_MODE = "ExecutionMode";
	private static final String EXTRA_PARAM_ADVERTISEMENT = "advertisement";
	private static final String EXTRA_PARAM_AD_CLICK_URLS = "ad_click_urls";
	private static final String EXTRA_PARAM_FRAGMENT_BUILDER = "fragment_builder";
	private static final String EXTRA_PARAM_THEME = "theme";
	private static final String EXTRA_PARAM_ARGUMENTS = "arguments";
	/**
	 * Stays null when ads are disabled or setup fails before the fragment is built; onBackPressed
	 * checks for this.
	 */
	private BaseAdFragment mAdFragment;
	/**
	 * Null when ads are disabled; the comparison in onDestroy is then false.
	 */
	private ExecutionMode mMode;


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			SdkInitializer.initialize(this, Feature.SDK);
			// When ads are disabled no fragment is added, and onResume finishes the activity.
			if (Feature.ADS.isEnabled()) {
				mMode = getExecutionMode(savedInstanceState, getIntent());
				// Themes are set before the fragment is added so its views pick them up. Page mode
				// then replaces the mode theme with the theme extra, which defaults to the action
				// bar style.
				setThemeByMode(mMode);
				if (mMode == ExecutionMode.SHOW_ACTIVITY_PAGE) {
					setTheme(getIntent().getIntExtra(EXTRA_PARAM_THEME, R.style.Theme_UBAdActivity_ActionBar));
				}

				// Non-null only after recreation, for example on rotation. Reusing it keeps a
				// second copy from being added on top.
				mAdFragment = (BaseAdFragment) getFragmentManager().findFragmentByTag(TAG);
				boolean activityRestard = mAdFragment == null ? false : true;

				if (!activityRestard) {
					mAdFragment = mMode == ExecutionMode.SHOW_ACTIVITY_PAGE ? newPageFragment(getIntent()) : newAdFragmentByMode(mMode, getIntent());
					getFragmentManager().beginTransaction().add(android.R.id.content, mAdFragment, TAG).commit();					
				}
			}
		} catch (Throwable e) {
			// A missing mode extra, a missing extra for the chosen mode, or a wrong cast lands
			// here.
			onError(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also covers the case where onCreate skipped setup because ads were disabled.
		if (!Feature.ADS.isEnabled()) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Release InterstitialAd from cache
		if (mMode == ExecutionMode.SHOW_INTERSTITIAL_AD_BANNER) {
			AdLoader.getInstance().setInterstitialAd(null);
		}
		super.onDestroy();
	}

	private static ExecutionMode getExecutionMode(Bundle savedInstanceState, Intent intent) {
		// Saved state takes priority because onSaveInstanceState writes the mode there. On a first
		// launch only the intent extras hold it.
		Bundle bundle = savedInstanceState == null ? intent.getExtras() : savedInstanceState;
		return (ExecutionMode) bundle.getSerializable(EXTRA_PARAM_EXECUTION_MODE);
	}

	/**
	 * The extras that are read depend on the mode. The web view mode needs the click URLs, and the
	 * notification mode casts the advertisement extra to NotificationAdvertisement. The interstitial
	 * mode reads nothing and takes its ad from AdLoader.
	 */
	private static BaseAdFragment newAdFragmentByMode(@NonNull ExecutionMode mode, @NonNull Intent intent) {
		BaseAdFragment fragment = null;
		Advertisement ad = (Advertisement) intent.getSerializableExtra(EXTRA_PARAM_ADVERTISEMENT);
		AdClickUrl adClickUrls = (AdClickUrl) intent.getSerializableExtra(EXTRA_PARAM_AD_CLICK_URLS);
		// SHOW_ACTIVITY_PAGE has no case here and would give null, which is why onCreate sends
		// that mode to newPageFragment instead.
		switch (mode) {
			case MANAGE_AD_CLICK:
				fragment = ManageAdClickFragmentFactory.create(ad, adClickUrls);
				break;
			case SHOW_AD_CONTENT_IN_WEB_VIEW:
				fragment = WebContentFragmentFactory.create(adClickUrls.getUrls());
				break;
			case SHOW_INTERSTITIAL_AD_BANNER:
				fragment = InterstitialAdFactory.create();
				break;
			case SHOW_NOTIFICATION_AD_BANNER:
				fragment = NotificationAdFactory.create((NotificationAdvertisement) ad);
				break;
		}
		return fragment;
	}

	@SuppressWarnings("unused")
	private static String getLogMessageByMode(@NonNull ExecutionMode mode, boolean isRestarting) {
		String logMessage = (isRestarting ? "Restarting" : "Creating");
		logMessage += " AdActivity ";
		switch (mode) {
			case MANAGE_AD_CLICK:
				logMessage += "for managing ad click";
				break;
			case SHOW_AD_CONTENT_IN_WEB_VIEW:
				logMessage += "to show content using web view";
				break;
			case SHOW_INTERSTITIAL_AD_BANNER:
				logMessage += "to show interstitial ad";
				break;
			case SHOW_NOTIFICATION_AD_BANNER:
				logMessage += "to show notification ad";
				break;
			default:
				break;
		}
		return logMessage;
	}

	private void setThemeByMode(@NonNull ExecutionMode mode) {
		// Only web view mode changes the theme; the other modes keep the activity's current theme.
		switch (mode) {
			case SHOW_AD_CONTENT_IN_WEB_VIEW:
				setTheme(R.style.Theme_UBAdActivity_ActionBar);
				break;
			default:
				break;
		}
	}

	/**
	 * Handle the back button event at the first instance, it could be
	 * overridden by {@link BaseAdFragment#onBackPressed()} returning
	 * <code>true</code>
	 */
	@Override
	public void onBackPressed() {
		try {
			boolean fragmentBack = false;
			// With no fragment, the press falls through to the default behaviour and closes the
			// activity.
			if (mAdFragment != null) {
				fragmentBack = mAdFragment.onBackPressed();
			}
			if (!fragmentBack) {
				super.onBackPressed();
			}

		} catch (Throwable e) {
			onError(e);
		}
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		// onCreate reads this back through getExecutionMode when the activity is recreated.
		outState.putSerializable(EXTRA_PARAM_EXECUTION_MODE, mMode);
		super.onSaveInstanceState(outState);
	}

	private void onError(Throwable t) {
		ErrorLogger.log(TAG, t, Feature.ADS, true);
		// Finishing the activity closes it even when it has no fragment.
		finish();
	}

	/**
	 * Starts {@link AdActivity} in mode of managing ad click, when ad content
	 * is click, for example.
	 */
	public static boolean startActivityToManageAdClick(Context context, Advertisement ad, AdClickUrl adClickUrls) {
		// Returns false and starts nothing when either argument is null, so the caller learns
		// whether the activity was started.
		boolean success = ad != null && adClickUrls != null;
		if (success) {
			startActivity(context, ExecutionMode.MANAGE_AD_CLICK, ad, adClickUrls);
		}
		return success;
	}

	/**
	 * Starts AdActivity in mode of showing URL content in WebView
	 * 
	 * @param adClickUrls the {@link AdClickUrl} with click URLs in it.
	 */
	public static boolean startActivityToShowAdContentInWebView(Context context, AdClickUrl adClickUrls) {
		boolean success = adClickUrls != null;
		if (success) {
			startActivity(context, ExecutionMode.SHOW_AD_CONTENT_IN_WEB_VIEW, null, adClickUrls);
		}
		return success;
	}

	/**
	 * Starts AdActivity in mode of showing a loaded interstitial ad
	 */
	public static boolean startActivityToShowInterstitialAd(Context context, InterstitialAd interstitialAd) {
		// The intent carries no ad, so the loaded ad is placed in AdLoader's slot before the
		// start, and the fragment reads it from there.
		boolean success = interstitialAd != null && interstitialAd.isLoaded();
		if (success) {
			AdLoader.getInstance().setInterstitialAd(interstitialAd);
			startActivity(context, ExecutionMode.SHOW_INTERSTITIAL_AD_BANNER, null, null);
		}
		return success;
	}

	/**
	 * Starts AdActivity in mode of showing Advertisement in notification menu
	 */
	public static boolean startActivityToShowNotificationAd(Context context, NotificationAdvertisement notificationAd) {
		boolean success = notificationAd != null;
		if (success) {
			startActivity(context, ExecutionMode.SHOW_NOTIFICATION_AD_BANNER, notificationAd, null);
		}
		return success;
	}

	/**
	 * Starts {@link AdActivity} with the given execution mode and extras
	 */
	private static void startActivity(Context context, ExecutionMode executionMode, Advertisement ad, AdClickUrl adClickUrls) {
		Intent intent = new Intent(context, AdActivity.class);
		if (executionMode != null) {
			intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, executionMode);
		}
		if (ad != null) {
			intent.putExtra(EXTRA_PARAM_ADVERTISEMENT, ad);
		}
		if (adClickUrls != null) {
			intent.putExtra(EXTRA_PARAM_AD_CLICK_URLS, adClickUrls);
		}
		// A context that is not an Activity, such as an application or service, can only start an
		// activity with FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Starts the activity (or the subclass the params name) with the page the params describe.
	 */
	public static void startActivity(Context context, AdActivityParams params) {
		// The class comes from params, so a subclass can host the page; its onCreate reads the
		// same four extras.
		Intent intent = new Intent(context, params.getActivityClass());
		intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, ExecutionMode.SHOW_ACTIVITY_PAGE);
		intent.putExtra(EXTRA_PARAM_FRAGMENT_BUILDER, params.getFragmentBuilder());
		intent.putExtra(EXTRA_PARAM_THEME, params.getTheme());
		intent.putExtra(EXTRA_PARAM_ARGUMENTS, params.getArguments());
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static BaseAdFragment newPageFragment(Intent intent) {
		FragmentBuilder builder = (FragmentBuilder) intent.getSerializableExtra(EXTRA_PARAM_FRAGMENT_BUILDER);
		// A missing builder extra throws here, and onCreate's catch logs the error and finishes
		// the activity.
		return (BaseAdFragment) builder.buildFragment(null, intent.getBundleExtra(EXTRA_PARAM_ARGUMENTS));
	}

	/**
	 * Serializable, as an enum, which lets it travel in the intent and in the saved state bundle.
	 */
	private enum ExecutionMode {
		MANAGE_AD_CLICK,
		SHOW_AD_CONTENT_IN_WEB_VIEW,
		SHOW_INTERSTITIAL_AD_BANNER,
		SHOW_NOTIFICATION_AD_BANNER,
		SHOW_ACTIVITY_PAGE,
	}	
}
