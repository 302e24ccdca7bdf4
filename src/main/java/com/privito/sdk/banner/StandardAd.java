/*
 * Shows standard banners inside a caller-supplied ViewGroup and reloads them on a timer.
 * Construction passes the ad unit, the STANDARD banner type and a size (320x50 unless given) to
 * AdBase, which drives loading and calls back into createAdapter, loadMediationSuccess and
 * handleResponseStatus here. createAdapter turns each mediation command into an adapter bound to
 * the activity and ViewGroup, and that adapter's listener reports success, failure and tracking
 * back. The private AutoRefresher owns the refresh timer: showing, failures, response handling and
 * the activity lifecycle calls set its flags, and when all of them allow it a delayed runnable
 * calls loadAd again. The host activity must forward its lifecycle calls so the timer pauses and
 * resumes with it.
 */
package com.privito.sdk.banner;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.ViewGroup;

import com.privito.sdk.adapters.ServerStandardAdapter;
import com.privito.sdk.adapters.ShowStandardAdapter;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.device.LocationProvider;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.logger.Logger;
import com.privito.sdk.mediation.AdRequestData;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.MediationAdapterRegistry;
import com.privito.sdk.mediation.MediationConfig;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.privito.sdk.network.response.MediationResponse;
import com.privito.sdk.user.UserDataStorage;
import com.privito.sdk.utils.ViewUtils;

import java.util.List;

public class StandardAd extends AdBase {

    @NonNull
    private final Activity activity;
    /**
     * Container the adapters render into; its visibility also gates showAd.
     */
    @NonNull
    private final ViewGroup viewGroup;
    /**
     * One refresher per banner; its runnable reloads through this instance's loadAd.
     */
    @NonNull
    private final AutoRefresher autoRefresher;

    /**
     * Creates StandardAd instance with default {@link BannerSize#BANNER_SIZE_320x50}.
     *
     * @param activity    An instance of current activity.
     * @param bannerGroup A {@link ViewGroup} where banner might be shown.
     * @param adUnitId    Banner ID.
     */
    public StandardAd(@NonNull Activity activity, @NonNull ViewGroup bannerGroup, @NonNull String adUnitId) {
        this(activity, bannerGroup, adUnitId, BannerSize.BANNER_SIZE_320x50, null);
    }

    /**
     * Creates StandardAd instance with default {@link BannerSize#BANNER_SIZE_320x50}.
     *
     * @param activity      An instance of current activity.
     * @param bannerGroup   A {@link ViewGroup} where banner might be shown.
     * @param adUnitId      Banner ID.
     * @param eventCallback A {@link AdEventCallback} listener which notifies about internal banner events.
     */
    public StandardAd(@NonNull Activity activity, @NonNull ViewGroup bannerGroup,
                      @NonNull String adUnitId, @Nullable AdEventCallback eventCallback) {
        this(activity, bannerGroup, adUnitId, BannerSize.BANNER_SIZE_320x50, eventCallback);
    }

    /**
     * Creates StandardAd instance for a given banner {@link BannerSize}.
     *
     * @param activity      An instance of current activity.
     * @param bannerGroup   A {@link ViewGroup} where banner might be shown.
     * @param adUnitId      Banner ID.
     * @param size          Banner size.
     * @param eventCallback A {@link AdEventCallback} listener which notifies about internal banner events.
     */
    public StandardAd(@NonNull Activity activity, @NonNull ViewGroup bannerGroup,
                      @NonNull String adUnitId, @NonNull BannerSize size,
                      @Nullable AdEventCallback eventCallback) {
        // The size stored in the BannerConfig is what GET_CLIENT_AD requests send as the banner
        // size.
        super(activity, new BannerConfig(adUnitId, BannerType.STANDARD, size), eventCallback);
        this.activity = activity;
        viewGroup = bannerGroup;
        // A refresh runs the full load path, which on success posts showAd again through
        // StandardAdListener.
        autoRefresher = new AutoRefresher(new AutoRefresher.RefreshListener() {
            @Override
            public void onRefresh() {
                loadAd();
            }
        });
    }

    @NonNull
    @Override
    @UiThread
    protected MediationAdapter createAdapter(@NonNull MediationCommand command) throws InvalidConfigurationException {
        return buildStandardAdapter(command);
    }

    /**
     * Resumes auto refresh. If the banner was clicked, the refresh interval
     * is reset and a new ad is loaded with {@link #loadAd()}.
     */
    @Override
    @UiThread
    public void onActivityResumed() {
        super.onActivityResumed();
        // When the banner is in the CLICK state on resume, the interval is reset to 0, which
        // getRefreshInterval treats as the 30 s default until the next server response sets it,
        // and a new ad is requested at once.
        if (state == BannerState.CLICK) {
            autoRefresher.setRefreshInterval(0);
            loadAd();
        }
        // Called after the reload so the timer restarts only if the banner was already marked
        // shown and auto refresh is enabled.
        autoRefresher.resume();
    }

    /**
     * Pauses auto refresh.
     */
    @Override
    @UiThread
    public void onActivityPaused() {
        super.onActivityPaused();
        // Pausing turns the scheduled flag off, which removes any pending refresh runnable, so no
        // reload fires while the activity is in the background.
        autoRefresher.pause();
    }

    /**
     * Puts current banner to the end of life and stops auto refresh.
     */
    @Override
    @UiThread
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
        // Pausing here removes any pending refresh so the handler does not call loadAd after
        // destruction.
        autoRefresher.pause();
    }

    /**
     * Shows the ad and starts auto refresh if the banner container allows it.
     */
    @Override
    public void showAd() {
        // With an invisible container nothing is shown and the shown flag is not set, so this call
        // does not start the refresh timer.
        if (ViewUtils.isVisible(viewGroup)) {
            autoRefresher.markShown();
            super.showAd();
        }
    }

    public void setAutorefreshEnabled(boolean autorefreshEnabled) {
        // Takes effect immediately: disabling removes a pending refresh, and enabling after a show
        // posts a new one.
        autoRefresher.setAutoRefreshEnabled(autorefreshEnabled);
        Logger.debug("Auto refresh for standard banner set to " + autorefreshEnabled);
    }

    public boolean isAutoRefreshEnable() {
        return autoRefresher.isAutoRefreshEnabled();
    }

    /**
     * Sets the auto refresh interval from the server response.
     *
     * @param response server response. This response object
     *                 contains refresh interval in seconds.
     */
    @Override
    public void loadMediationSuccess(@NonNull MediationResponse response) {
        // Seconds become milliseconds: a server value of 45 gives 45000 ms, while 0 or a negative
        // value is stored as is and getRefreshInterval falls back to 30000 ms. A refresh already
        // posted keeps its old delay, because updateScheduling only reposts when the scheduled
        // flag changes.
        autoRefresher.setRefreshInterval(response.getRefreshInterval() * 1000);
        super.loadMediationSuccess(response);
    }

    @Override
    protected void handleResponseStatus(@NonNull ResponseStatus responseStatus) {
        super.handleResponseStatus(responseStatus);
        // Marking shown after any response status keeps the timer running even when the response
        // did not end in a displayed ad.
        autoRefresher.markShown();
    }

    @NonNull
    @UiThread
    protected StandardMediationAdapter buildStandardAdapter(@NonNull MediationCommand command) throws InvalidConfigurationException {
        // Each command gets its own listener, tied to that command.
        StandardAdListener listener = new StandardAdListener(command);
        StandardMediationAdapter mediationAdapter;

        // The command type decides the cast, so each type must arrive as its matching command
        // subclass.
        if (command.getType() == CommandType.GET_CLIENT_AD) {
            ClientAdCommand clientAdCommand = (ClientAdCommand) command;
            // The network key selects the MediationConfig from the registry; the request carries
            // user profile, banner size, location and server parameters.
            String networkKey = clientAdCommand.getAdNetworkId();
            AdRequestData requestData = new AdRequestData.Builder()
                    .setUserProfile(UserDataStorage.getInstance().getUserData())
                    .setBannerSize(bannerConfig.getSize())
                    .setLocation(LocationProvider.getLocation(activity.getApplicationContext()))
                    .setServerParameters(clientAdCommand.getServerParameters())
                    .build();

            MediationConfig config = MediationAdapterRegistry.getMediationConfig(networkKey);
            mediationAdapter = config.buildStandardAdAdapter(activity, viewGroup, requestData,
                    listener, MediationLogger.LOGGER);
        } else if (command.getType() == CommandType.SHOW_AD) {
            ShowAdCommand showAdCommand = (ShowAdCommand) command;
            mediationAdapter = new ShowStandardAdapter(activity, viewGroup, showAdCommand.getAdContent(), listener);
        } else if (command.getType() == CommandType.GET_SERVER_AD) {
            GetServerAdCommand getServerAdCommand = (GetServerAdCommand) command;
            mediationAdapter = new ServerStandardAdapter(activity, viewGroup, getServerAdCommand, bannerConfig, listener);
        } else {
            // Any other command type is rejected, with the type named in the message.
            throw new InvalidConfigurationException(
                    String.format("CommandType <%s> for [StandardAd] not supported", command.getType()));
        }
        return mediationAdapter;
    }

    private class StandardAdListener extends MediationCallback {

        StandardAdListener(@NonNull MediationCommand command) {
            super(command);
        }

        @Override
        public void onTimeout(@NonNull MediationCommand command, @NonNull NetworkTimeout timeout) {
            super.onTimeout(command, timeout);
        }

        @Override
        public void onSuccess(@NonNull MediationCommand command) {
            super.onSuccess(command);
            // Posting to mainHandler defers showAd until after super.onSuccess returns; showAd
            // then checks the container's visibility itself.
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    showAd();
                }
            });
        }

        @Override
        public void onFailure(@NonNull MediationCommand command, @NonNull AdapterStatus status) {
            super.onFailure(command, status);
            // A failed load is still marked shown, so a new load is tried after the refresh
            // interval instead of the cycle stopping.
            autoRefresher.markShown();
        }

        @Override
        public void onTracked(@NonNull MediationCommand command, @NonNull List<String> callBackUrls) {
            super.onTracked(command, callBackUrls);
            // Re-evaluates the flags; a refresh is posted only if they now allow one and none is
            // pending.
            autoRefresher.updateScheduling();
        }
    }

    private static final class AutoRefresher {

        private final static int DEFAULT_REFRESH_INTERVAL_MILLIS = 30 * 1000; // 30 sec

        /**
         * -1 means no server value yet; any value of 0 or below falls back to the default.
         */
        private int refreshIntervalMillis = -1;
        private boolean autoRefreshEnabled = true;
        /**
         * Set by markShown and never cleared, so after the first show only the enabled and paused
         * flags decide whether refresh runs.
         */
        private boolean shown;
        private boolean paused;
        /**
         * True from the moment the runnable is posted until it runs or is removed.
         */
        private boolean refreshScheduled;

        @NonNull
        private final Handler handler = new Handler();
        @NonNull
        private final Runnable refreshRunnable;

        private AutoRefresher(@NonNull final AutoRefresher.RefreshListener refreshListener) {
            this.refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared only after onRefresh, so the next markShown sees a
                    // false-to-true change and posts a fresh delay.
                    handler.removeCallbacks(this);
                    if (refreshScheduled) {
                        refreshListener.onRefresh();
                        refreshScheduled = false;
                    }
                }
            };
        }

        private int getRefreshInterval() {
            // For example, 45000 returns 45000, while -1 or 0 returns 30000.
            return refreshIntervalMillis > 0 ? refreshIntervalMillis : DEFAULT_REFRESH_INTERVAL_MILLIS;
        }

        private void setRefreshInterval(int intervalMillis) {
            this.refreshIntervalMillis = intervalMillis;
        }

        private void setAutoRefreshEnabled(boolean autorefreshEnabled) {
            this.autoRefreshEnabled = autorefreshEnabled;
            updateScheduling();
        }

        private boolean isAutoRefreshEnabled() {
            return autoRefreshEnabled;
        }

        private void markShown() {
            shown = true;
            updateScheduling();
        }

        private void resume() {
            paused = false;
            updateScheduling();
        }

        private void pause() {
            paused = true;
            updateScheduling();
        }

        private void updateScheduling() {
            boolean newRefreshScheduled = autoRefreshEnabled && shown && !paused && getRefreshInterval() > 0;
            // Only changes act, so repeated calls with the same flags neither restart nor extend a
            // pending delay.
            if (newRefreshScheduled != refreshScheduled) {
                refreshScheduled = newRefreshScheduled;
                if (newRefreshScheduled) {
                    // Removing before posting keeps at most one refresh runnable pending.
                    handler.removeCallbacks(refreshRunnable);
                    handler.postDelayed(refreshRunnable, getRefreshInterval());
                    Logger.debug("Auto refresh standard banner is enabled: " + getRefreshInterval() + "ms");
                } else {
                    handler.removeCallbacks(refreshRunnable);
                    Logger.warn("Auto refresh standard banners disabled");
                }
            }
        }

        private interface RefreshListener {
            void onRefresh();
        }
    }

}
