package com.privito.sdk.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;

import com.privito.sdk.adapters.ServerFullscreenAdapter;
import com.privito.sdk.adapters.ShowFullscreenAdapter;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.device.LocationProvider;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.logger.Logger;
import com.privito.sdk.mediation.AdRequestData;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.MediationAdapterRegistry;
import com.privito.sdk.mediation.MediationConfig;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.network.response.MediationResponse;
import com.privito.sdk.user.UserDataStorage;

import java.util.List;

/**
 * This class supports all the work with the interstitial (fullscreen) banners.
 * <p>To create an instance of the InterstitialAd, you can use the following approach:
 * <pre>{@code
 *     InterstitialAd interstitialAd = new InterstitialAd(Activity activity, String adUnitId);
 * }</pre>
 * Given example shows you the simple way of an interstitial banner initialization. The second constructor
 * contains special object to track all the banner events. You can read more about them here:
 * {@link AdEventCallback}.
 * <p>{@link InterstitialAd} has method {@code loadAd()} to load the banner.
 * After it, banner can be shown with method {@code showAd()}. Also, to follow banner life cycle
 * methods {@code onActivityResumed()}, {@code onActivityPaused()} and {@code onActivityDestroyed()}
 * have to be used.
 * <p>In the end, the full implementation may look like this:
 * <pre>{@code
 *     class SomeActivity extends Activity implements OnClickListener {
 *
 *          private InterstitialAd interstitialAd;
 *
 * 	        protected void onCreate(Bundle savedInstanceState) {
 *              super.onCreate(savedInstanceState);
 *              ...
 *              interstitialAd = new InterstitialAd(this, PLACEMENT_ID);
 *          }
 *
 *          public void onClick(View v) {
 *              if (v == requestAdButton) {
 *                  interstitialAd.loadAd();
 *              } else if (v == fullscreenAdButton) {
 *                  interstitialAd.showAd();
 *              }
 *          }
 *
 *          protected void onResume() {
 *              super.onResume();
 *              interstitialAd.onActivityResumed();
 *          }
 *
 *          protected void onPause() {
 *              super.onPause();
 *              interstitialAd.onActivityPaused();
 *          }
 *
 *          protected void onDestroy() {
 *              super.onDestroy();
 *              interstitialAd.onActivityDestroyed();
 *          }
 *     }
 * }</pre>
 */
public class InterstitialAd extends AdBase {

    @NonNull
    private final Activity activity;

    /**
     * Set true when the mediation adapter reports success and cleared again on failure or once
     * tracking is reported, so a delayed show only fires while an ad is actually ready.
     */
    private boolean adReady;
    @Nullable
    private Handler handler;
    private boolean loadAndShowEnabled;
    private boolean showDelayed;

    private int delaySeconds;

    /**
     * Creates a fullscreen banner.
     *
     * @param activity     Activity context.
     * @param adUnitId     Banner ID.
     * @param eventHandler Ad handler for fullscreen ads.
     */
    public InterstitialAd(@NonNull Activity activity, @NonNull String adUnitId, @Nullable AdEventCallback eventHandler) {
        super(activity, new BannerConfig(adUnitId, BannerType.FULLSCREEN), eventHandler);
        this.activity = activity;
    }

    @NonNull
    @Override
    @UiThread
    protected MediationAdapter createAdapter(@NonNull MediationCommand command) throws InvalidConfigurationException {
        return buildFullscreenAdapter(command);
    }


    /**
     * Creates a fullscreen banner without {@link AdEventCallback} object.
     *
     * @param context     Activity context.
     * @param adUnitId    Banner ID.
     * @see #InterstitialAd(Activity, String, AdEventCallback)
     */
    public InterstitialAd(Activity context, @NonNull String adUnitId) {
        this(context, adUnitId, null);
    }

    /**
     * Cleans internal runnable to display the interstitial.
     */
    @Override
    @CallSuper
    @UiThread
    public void onActivityPaused() {
        super.onActivityPaused();
        if (handler != null) {
            // Removing the pending show while paused keeps a delayed interstitial from opening
            // over an activity that is no longer in front. The show is not rescheduled on resume.
            handler.removeCallbacks(showAdRunnable);
        }
    }

    /**
     * Puts current banner to the end of life.
     */
    @Override
    @UiThread
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
        Logger.info("Destroy banner ID: " + bannerConfig.getAdUnitId());
    }

    /**
     * This method is public API for making all required requests to receive ad.
     */
    @RequiresPermission("android.permission.INTERNET")
    @Override
    @UiThread
    public void loadAd() {
        // Both flags are reset on every load, so a plain load is never shown automatically because
        // of an earlier loadAndShow call.
        loadAndShowEnabled = false;
        showDelayed = false;
        super.loadAd();
    }

    /**
     * Loads the ad and posts a show to the main handler as soon as the adapter succeeds.
     */
    @RequiresPermission("android.permission.INTERNET")
    @UiThread
    public void loadAndShow() {
        loadAndShowEnabled = true;
        showDelayed = false;
        super.loadAd();
    }

    /**
     * Loads the ad and, on success, shows it after the delay from the server response: zero shows
     * it at once and a negative delay skips the show.
     */
    @RequiresPermission("android.permission.INTERNET")
    @UiThread
    public void loadAndShowWithDelay() {
        loadAndShowEnabled = true;
        showDelayed = true;
        super.loadAd();
    }

    @Override
    @UiThread
    public void showAd() {
        super.showAd();
    }

    @Override
    public void loadMediationSuccess(@NonNull MediationResponse response) {
        // The delay has to be stored before the superclass handles the response, because that call
        // may start loading the adapter whose success callback reads it.
        delaySeconds = response.getShowDelay();
        super.loadMediationSuccess(response);
    }

    @NonNull
    @UiThread
    protected FullscreenMediationAdapter buildFullscreenAdapter(@NonNull MediationCommand command) throws InvalidConfigurationException {
        InterstitialAdListener listener = new InterstitialAdListener(command);
        FullscreenMediationAdapter mediationAdapter;

        // Picks the adapter for the command type. Any other type throws, so the caller never gets
        // a null adapter.
        if (command.getType() == CommandType.GET_CLIENT_AD) {
            ClientAdCommand clientAdCommand = (ClientAdCommand) command;
            AdRequestData requestData = new AdRequestData.Builder()
                    .setUserProfile(UserDataStorage.getInstance().getUserData())
                    .setBannerSize(bannerConfig.getSize())
                    .setLocation(LocationProvider.getLocation(activity.getApplicationContext()))
                    .setServerParameters(clientAdCommand.getServerParameters())
                    .build();
            MediationConfig config = MediationAdapterRegistry.getMediationConfig(clientAdCommand.getAdNetworkId());
            mediationAdapter = config.buildFullscreenAdAdapter(activity, requestData,
                    listener, MediationLogger.LOGGER);
        } else if (command.getType() == CommandType.SHOW_AD) {
            ShowAdCommand showAdCommand = (ShowAdCommand) command;
            mediationAdapter = new ShowFullscreenAdapter(activity, showAdCommand.getAdContent(), listener);
        } else if (command.getType() == CommandType.GET_SERVER_AD) {
            GetServerAdCommand getServerAdCommand = (GetServerAdCommand) command;
            mediationAdapter = new ServerFullscreenAdapter(activity, getServerAdCommand, bannerConfig, listener);
        } else {
            throw new InvalidConfigurationException(
                    String.format("CommandType <%s> for [InterstitialAd] not supported", command.getType()));
        }
        return mediationAdapter;
    }

    @NonNull
    private final Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable is only posted to the main-looper handler, so it does nothing unless an
            // ad is ready; if the ad failed or was tracked in the meantime, nothing is shown.
            if (adReady) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAd();
                    }
                });
                if (handler != null) {
                    // This drops any other pending copy of this runnable, so one load produces at
                    // most one automatic show.
                    handler.removeCallbacks(this);
                }
            }
        }
    };

    /**
     * Keeps adReady in step with the adapter result, then runs the auto-show for loadAndShow and
     * loadAndShowWithDelay.
     */
    class InterstitialAdListener extends MediationCallback {

        InterstitialAdListener(@NonNull MediationCommand command) {
            super(command);
        }

        @Override
        public void onSuccess(@NonNull MediationCommand command) {
            super.onSuccess(command);
            adReady = true;
            if (loadAndShowEnabled) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }

                if (showDelayed) {
                    // Zero shows the ad at once, without going through the handler; a negative
                    // delay is treated as already expired and the ad is never shown.
                    if (delaySeconds == 0) {
                        showAd();
                    } else if (delaySeconds > 0) {
                        // The delay arrives in seconds and is converted with a long multiplier, so
                        // 5 seconds becomes 5000 ms and a large value cannot overflow int
                        // arithmetic.
                        handler.postDelayed(showAdRunnable, delaySeconds * 1000L);
                    } else {
                        Logger.debug("Banner isn't valid. Time for showing is out.");
                    }
                } else {
                    handler.post(showAdRunnable);
                }
            }
        }

        @Override
        public void onFailure(@NonNull MediationCommand command, @NonNull AdapterStatus status) {
            // Cleared before calling super, so anything the superclass triggers already sees the
            // ad as not ready.
            adReady = false;
            super.onFailure(command, status);
        }

        @Override
        public void onTracked(@NonNull MediationCommand command, @NonNull List<String> callBackUrls) {
            adReady = false;
            super.onTracked(command, callBackUrls);
        }
    }

}
