/*
 * Wraps a video ad for one Activity on top of the base ad type and picks a video adapter by the
 * kind of mediation command it receives. loadAd only loads, while loadAndShow sets the show flag
 * so that, once a command starts and marks the ad loaded, a posted runnable shows it through the
 * main handler. A failed command or one returning callbacks clears the loaded flag so a pending
 * show does nothing, and pausing the activity removes any pending show.
 */
package com.privito.sdk.banner;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;

import com.privito.sdk.adapters.ServerVideoAdapter;
import com.privito.sdk.adapters.ShowVideoAdapter;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.device.LocationProvider;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.logger.Logger;
import com.privito.sdk.mediation.AdRequestData;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.MediationAdapterRegistry;
import com.privito.sdk.mediation.MediationConfig;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.VideoMediationAdapter;
import com.privito.sdk.user.UserDataStorage;

import java.util.List;

public class VideoAd extends AdBase {

    @NonNull
    private final Activity activity;
    private final boolean closeButtonEnabled;
    /**
     * Set by loadAndShow and cleared by loadAd; read when a command starts to decide whether to
     * show automatically.
     */
    public boolean show;
    /**
     * Created on the first automatic show, bound to the looper of the thread that runs
     * onCommandStarted.
     */
    @Nullable
    private Handler handler;
    /**
     * True between a started command and its failure or callback list; gates showRunnable.
     */
    private boolean loaded;
    @NonNull
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked when the runnable runs rather than when it is posted, so a failure in
            // between cancels the show.
            if (loaded) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAd();
                    }
                });
                if (handler != null) {
                    // Drops any other queued copies of this runnable so one pass leads to one
                    // show.
                    handler.removeCallbacks(this);
                }
            }
        }
    };

    public VideoAd(@NonNull Activity activity, @NonNull String adUnitId) {
        this(activity, adUnitId, null);
    }

    public VideoAd(@NonNull Activity activity, @NonNull String adUnitId, boolean closeButtonEnabled) {
        this(activity, adUnitId, closeButtonEnabled, null);
    }

    public VideoAd(@NonNull Activity activity, @NonNull String adUnitId, @Nullable AdEventCallback callback) {
        this(activity, adUnitId, false, callback);
    }

    /**
     * closeButtonEnabled is passed to every adapter this ad builds; the shorter constructors
     * default it to false and the callback to null.
     */
    public VideoAd(@NonNull Activity activity, @NonNull String adUnitId, boolean closeButtonEnabled, @Nullable AdEventCallback callback) {
        super(activity, new BannerConfig(adUnitId, BannerType.VIDEO), callback);

        this.activity = activity;
        this.closeButtonEnabled = closeButtonEnabled;
    }

    @UiThread
    @Override
    public void onActivityResumed() {
        // A CLICK state left over from a click-through is reset to INITIAL before the base class
        // handles the resume.
        if (state == BannerState.CLICK) {
            setState(BannerState.INITIAL);
        }
        super.onActivityResumed();
    }

    @CallSuper
    @UiThread
    @Override
    public void onActivityPaused() {
        super.onActivityPaused();
        if (handler != null) {
            // Cancels a pending automatic show so the ad is not shown while paused; nothing
            // reposts it on resume.
            handler.removeCallbacks(showRunnable);
        }
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
        Logger.info("Destroy banner ID: " + bannerConfig.getAdUnitId());
    }

    @Override
    @RequiresPermission(Manifest.permission.INTERNET)
    @UiThread
    public void loadAd() {
        show = false;
        super.loadAd();
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    @UiThread
    public void loadAndShow() {
        // Same load path as loadAd, differing only in the show flag.
        show = true;
        super.loadAd();
    }

    @UiThread
    @Override
    public void showAd() {
        super.showAd();
    }

    @NonNull
    @UiThread
    @Override
    protected MediationAdapter createAdapter(@NonNull MediationCommand command) throws InvalidConfigurationException {
        return createVideoAdapter(command);
    }

    @NonNull
    @UiThread
    protected VideoMediationAdapter createVideoAdapter(@NonNull MediationCommand command) throws InvalidConfigurationException {
        final MediationCallback callback = new MediationCallback(command);
        final VideoMediationAdapter adapter;
        // Client ads get adapters from the network's registered mediation config, with request
        // data built from stored user data, banner size and location; show and server commands use
        // built-in adapters; any other type throws.
        if (command.getType() == CommandType.GET_CLIENT_AD) {
            ClientAdCommand request = (ClientAdCommand) command;
            String adNetworkId = request.getAdNetworkId();
            final AdRequestData adRequestData = new AdRequestData.Builder()
                    .setUserProfile(UserDataStorage.getInstance().getUserData())
                    .setBannerSize(bannerConfig.getSize())
                    .setLocation(LocationProvider.getLocation(activity.getApplicationContext()))
                    .setServerParameters(request.getServerParameters()).build();
            MediationConfig mediationConfig = MediationAdapterRegistry.getMediationConfig(adNetworkId);
            adapter = mediationConfig.buildVideoAdAdapter(activity, adRequestData, closeButtonEnabled, callback, MediationLogger.LOGGER);
        } else if (command.getType() == CommandType.SHOW_AD) {
            ShowAdCommand request = (ShowAdCommand) command;
            adapter = new ShowVideoAdapter(activity, request.getAdData(), closeButtonEnabled, callback);
        } else if (command.getType() == CommandType.GET_SERVER_AD) {
            GetServerAdCommand request = (GetServerAdCommand) command;
            adapter = new ServerVideoAdapter(activity, request, bannerConfig, closeButtonEnabled, callback);
        } else {
            throw new InvalidConfigurationException(String.format("CommandType <%s> for [VideoAd] not supported", command.getType()));
        }
        return adapter;
    }

    private class MediationCallback extends AdBase.MediationCallback {
        MediationCallback(@NonNull MediationCommand command) {
            super(command);
        }

        @Override
        public void onCommandStarted(@NonNull MediationCommand command) {
            super.onCommandStarted(command);

            // Set before posting, so showRunnable sees it when it runs.
            VideoAd.this.loaded = true;
            if (show) {
                if (handler == null) {
                    handler = new Handler();
                }
                handler.post(showRunnable);
            }
        }

        @Override
        public void onCommandFailed(@NonNull MediationCommand command, @NonNull AdapterStatus status) {
            VideoAd.this.loaded = false;
            super.onCommandFailed(command, status);
        }

        @Override
        public void onCommandCallbacks(@NonNull MediationCommand command, @NonNull List<String> callbacks) {
            // A callback list also clears loaded, so a queued show will not fire afterward.
            VideoAd.this.loaded = false;
            super.onCommandCallbacks(command, callbacks);
        }
    }
}
