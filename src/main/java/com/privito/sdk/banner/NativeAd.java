package com.privito.sdk.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Printer;
import android.view.View;
import android.view.ViewGroup;

import com.privito.sdk.adapters.ServerNativeAdapter;
import com.privito.sdk.adapters.ShowNativeAdapter;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.device.LocationProvider;
import com.privito.sdk.listeners.AdCallback;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.logger.Logger;
import com.privito.sdk.mediation.AdRequestData;
import com.privito.sdk.mediation.Dumpable;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.MediationAdapterRegistry;
import com.privito.sdk.mediation.MediationConfig;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.PhasedLoadable;
import com.privito.sdk.mediation.StandaloneVisibilityChecker;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.network.response.MediationResponse;
import com.privito.sdk.user.UserDataStorage;

/**
 * This class supports all the work with native banners.
 * <p>To create an instance of the NativeAd, see {@link NativeAd.Builder}.
 * <p>Native banner is a form of advertising that's designed to be similar in behavior to ads,
 * video and photo content already present in the contents feed where it's shown.
 * <p>The ad view can be given directly or created by a {@link NativeAdView.Builder}, optionally
 * with {@link NativeAdView.Attributes} applied to it.
 */
public class NativeAd extends AdBase {

    /** TESTING ONLY. Don't use this property in any other way! */
    @VisibleForTesting
    public boolean videoAllowed;
    /**
     * When set, destroy() is called on activity destroy instead of the superclass lifecycle
     * handling.
     */
    boolean destroyPending;
    public int adapterId;

    @NonNull
    private final Context context;
    @NonNull
    private final StandaloneVisibilityChecker visibilityChecker;
    @Nullable
    private final PhasedLoadable.Listener phasedListener;
    @Nullable
    private NativeAdView adView;
    /**
     * Set on resume and cleared on pause. Rendering through showAd() or renderAdView() needs it to
     * be true.
     */
    private boolean resumed;

    public NativeAd(@NonNull Context context, @NonNull String adUnitId, @Nullable NativeAdView adView, @Nullable AdEventCallback eventHandler) {
        this(context, adUnitId, adView, null, null, eventHandler);
    }

    public NativeAd(@NonNull Context context, @NonNull String adUnitId, @Nullable NativeAdView adView, @Nullable AdCallback eventHandler, @Nullable PhasedLoadable.Listener phasedListener, @Nullable AdEventCallback adEventCallback) {
        super(context, new BannerConfig(adUnitId, BannerType.NATIVE), eventHandler, adEventCallback);
        this.context = context;
        this.adView = adView;
        visibilityChecker = new StandaloneVisibilityChecker();
        this.phasedListener = phasedListener;
    }

    @NonNull
    @Override
    @UiThread
    protected MediationAdapter createAdapter(@NonNull MediationCommand command) throws InvalidConfigurationException {
        return buildNativeAdapter(command);
    }

    /**
     * Sets {@code resumed} flag that allows to make ad rendering.
     * Call it from {@link android.app.Activity#onResume()}.
     */
    @Override
    @UiThread
    public void onActivityResumed() {
        resumed = true;
        super.onActivityResumed();
    }

    /**
     * Sets {@code resumed} flag to false, so the ad is not rendered until the next resume.
     */
    @Override
    @UiThread
    public void onActivityPaused() {
        super.onActivityPaused();
        resumed = false;
    }

    /**
     * Puts current banner to the end of life.
     */
    @Override
    @UiThread
    public void onActivityDestroyed() {
        // Both branches drop the ad view afterwards, so later show and render calls log and return
        // without drawing.
        if (destroyPending) {
            destroy();
        } else {
            super.onActivityDestroyed();
        }
        adView = null;
    }

    /**
     * Renders the ad into the ad view given at creation, using the default
     * {@link #visibilityChecker}, if the activity is resumed and the view is visible.
     */
    @Override
    @UiThread
    public void showAd() {
        // All three conditions must hold: resumed, a view present, and the view VISIBLE. A view
        // that is INVISIBLE or GONE is never rendered here.
        if (!resumed || adView == null || adView.getVisibility() != View.VISIBLE) {
            Logger.info("Can't show ad ID: " + bannerConfig.getAdUnitId() + ". Cause it's not visible.");
            if (!resumed) {
                Logger.info("Please check that onActivityResumed() is called before showAd()");
            }
            return;
        }

        renderAdView(adView, visibilityChecker);
    }

    @UiThread
    public void renderAdView(@NonNull NativeAdView adView, @NonNull VisibilityChecker visibilityChecker) {
        // The adapter may still be null when the state says ready, so both checks are needed
        // before delegating.
        if (!isReady() || mediationAdapter == null) {
            Logger.info("Can't show ad ID: " + bannerConfig.getAdUnitId() + ". Cause it's not ready. State is " + state);
            return;
        }

        mediationAdapter.renderAdView(adView, visibilityChecker,
                ImpressionOptions.getImpressionOptions());
    }

    @UiThread
    public void renderAdView(@NonNull NativeAdView adView) {
        renderAdView(adView, visibilityChecker);
    }

    /**
     * Renders the ad into the ad view given at creation if the activity is resumed.
     *
     * @return the rendered {@link NativeAdView}, or {@code null} if the ad can't be shown.
     */
    @Nullable
    @UiThread
    public NativeAdView renderAdView() {
        // Unlike showAd(), this does not check view visibility, so a hidden view is still rendered
        // and returned.
        if (!resumed || adView == null) {
            Logger.info("Can't show ad ID: " + bannerConfig.getAdUnitId() + ". Cause it's not visible.");
            if (!resumed) {
                Logger.info("Please check that onActivityResumed() is called before showAd()");
            }
            return null;
        }

        renderAdView(adView);
        return adView;
    }

    /**
     * Takes from the server response whether video ads are allowed.
     *
     * @param response server response.
     */
    @Override
    public void loadMediationSuccess(@NonNull MediationResponse response) {
        // Stored before super, so any native adapter built during the superclass handling gets the
        // flag from this response.
        videoAllowed = response.isVideoAllowed();
        super.loadMediationSuccess(response);
    }

    /**
     * Creates a {@link NativeAd.Builder} instance for this NativeAd instance.
     *
     * @return a new {@link NativeAd.Builder} for this NativeAd instance.
     * @see NativeAd.Builder
     */
    @NonNull
    public Builder newBuilder() {
        return new Builder(this);
    }

    @NonNull
    @UiThread
    protected NativeMediationAdapter buildNativeAdapter(@NonNull MediationCommand command) throws InvalidConfigurationException {
        NativeAdListener listener = new NativeAdListener(command);
        NativeMediationAdapter nativeMediationAdapter;

        if (command.getType() == CommandType.GET_CLIENT_AD) {
            ClientAdCommand clientAdCommand = (ClientAdCommand) command;
            String networkKey = clientAdCommand.getAdNetworkId();
            AdRequestData requestData = new AdRequestData.Builder()
                    .setUserProfile(UserDataStorage.getInstance().getUserData())
                    .setBannerSize(bannerConfig.getSize())
                    .setLocation(LocationProvider.getLocation(context.getApplicationContext()))
                    .setServerParameters(clientAdCommand.getServerParameters())
                    .build();
            MediationConfig config = MediationAdapterRegistry.getMediationConfig(networkKey);
            nativeMediationAdapter = config.buildNativeAdAdapter(context, networkKey, requestData, videoAllowed, listener, MediationLogger.LOGGER);
        } else if (command.getType() == CommandType.SHOW_AD) {
            ShowAdCommand showAdCommand = (ShowAdCommand) command;
            nativeMediationAdapter = new ShowNativeAdapter(context, showAdCommand.getNativeAdContent(), videoAllowed,
                    phasedListener, listener, MediationLogger.LOGGER);
        } else if (command.getType() == CommandType.GET_SERVER_AD) {
            GetServerAdCommand getServerAdCommand = (GetServerAdCommand) command;
            nativeMediationAdapter = new ServerNativeAdapter(context, getServerAdCommand, bannerConfig,
                    videoAllowed, phasedListener, listener, MediationLogger.LOGGER);
        } else {
            throw new InvalidConfigurationException(
                    String.format("CommandType <%s> for [NativeAd] not supported", command.getType()));
        }

        return nativeMediationAdapter;
    }

    /**
     * Dumps this instance.
     *
     * @param printer printer to print info.
     * @param prefix  prefix string.
     * @see Dumpable
     */
    public void dump(@NonNull Printer printer, @NonNull String prefix) {
        printer.println(prefix + "NativeAd (" + toString() + ") {" + Integer.toHexString(System.identityHashCode(this)) + "}");
        if (mediationAdapter instanceof Dumpable) {
            ((Dumpable) mediationAdapter).dump(printer, prefix + "  ");
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "id:" + this.id + ", state:" + this.state;
    }

    @VisibleForTesting
    class NativeAdListener extends MediationCallback {

        NativeAdListener(@NonNull MediationCommand command) {
            super(command);
        }

        @Override
        public void onSuccess(@NonNull MediationCommand command) {
            super.onSuccess(command);
            // The unique id is read only when the current adapter is native; otherwise the
            // previous adapterId is kept.
            if (mediationAdapter instanceof NativeMediationAdapter) {
                adapterId = ((NativeMediationAdapter) mediationAdapter).getUniqueId();
            }
        }
    }

    /**
     * Hands back the same view on every call and ignores the context and parent, so a view given
     * with setAdView is shared and never recreated.
     */
    private static class StaticAdViewBuilder implements NativeAdView.Builder {

        @NonNull
        private final NativeAdView adView;

        StaticAdViewBuilder(@NonNull NativeAdView adView) {
            this.adView = adView;
        }

        @NonNull
        @Override
        public NativeAdView createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
            return adView;
        }
    }

    /**
     * Builder class for {@link NativeAd}.
     * <p>{@link NativeAd} has two main properties: adUnitId and banner view builder.
     * The view builder specifies the ad view that will be used in the rendering
     * process. It is either a statically given view or a builder
     * that creates an ad view using specified code logic.
     * <p>Optional {@link NativeAdView.Attributes} are applied to the created view.
     *
     * @see NativeAd
     * @see AdEventCallback
     * @see VisibilityChecker
     */
    public static class Builder {

        @Nullable
        private String adUnitId;
        @Nullable
        private NativeAdView adView;
        @Nullable
        @VisibleForTesting
        NativeAdView.Attributes attributes;
        @Nullable
        private AdEventCallback callback;
        @Nullable
        private NativeAdView.Builder viewBuilder;

        /**
         * Constructor to create an empty {@link NativeAd.Builder} instance.
         */
        public Builder() {

        }

        /**
         * Constructor to create a {@link NativeAd.Builder} instance using NativeAd instance.
         *
         * @param nativeAd the NativeAd instance.
         * @see #build(Context)
         */
        public Builder(@NonNull NativeAd nativeAd) {
            // The copy takes the ad unit id, view and event callback, but not the view builder or
            // attributes, so those must be set again before build.
            adUnitId = nativeAd.bannerConfig.getAdUnitId();
            adView = nativeAd.adView;
            callback = nativeAd.adEventCallback;
        }

        /**
         * This method used to setup banner ID.
         * This method is mandatory.
         *
         * @param adUnitId Banner ID.
         * @return {@code this} builder.
         */
        @NonNull
        public Builder setAdUnitId(@NonNull String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        /**
         * This method specifies an ad view from {@link NativeAdView}
         * that will be shown by current {@link NativeAd} instance.
         *
         * @param view the NativeAdView instance.
         * @return {@code this} builder.
         * @see NativeAdView.Builder
         */
        @NonNull
        public Builder setAdView(@NonNull NativeAdView view) {
            // Wraps the view as a builder, so it replaces any builder set earlier; the last call
            // to either setter wins.
            this.viewBuilder = new StaticAdViewBuilder(view);
            return this;
        }

        /**
         * This method specifies a NativeAdView.Builder of ad view that will be used
         * to build an ad view inside {@link NativeAd} instance.
         *
         * @param viewBuilder a {@link NativeAdView.Builder} instance to use in NativeAd.
         * @return {@code this} builder.
         */
        @NonNull
        public Builder setAdViewBuilder(@NonNull NativeAdView.Builder viewBuilder) {
            this.viewBuilder = viewBuilder;
            return this;
        }

        /**
         * This method specifies a NativeAdView.Builder as a view builder for {@link NativeAd}.
         * The ad view is created using specified {@link NativeAdView.Builder}
         * and optional {@link NativeAdView.Attributes} are applied to it on the build step.
         *
         * @param viewBuilder A {@link NativeAdView.Builder} instance to create a view.
         * @param attributes  A {@link NativeAdView.Attributes} instance with mapping object properties to a view id.
         * @return {@code this} builder.
         */
        @NonNull
        public Builder setAdViewBuilder(@NonNull NativeAdView.Builder viewBuilder, @Nullable NativeAdView.Attributes attributes) {
            this.viewBuilder = viewBuilder;
            this.attributes = attributes;
            return this;
        }

        /**
         * This method setups optional NativeAdView.Attributes, which will be applied
         * to the ad view on the build step. {@code null} is ignored.
         *
         * @param attributes attributes that will be used in current instance of {@link NativeAd}.
         * @return {@code this} builder.
         */
        @NonNull
        public Builder setAdViewAttributes(@Nullable NativeAdView.Attributes attributes) {
            // A null value keeps the attributes set earlier instead of clearing them.
            if (attributes != null) {
                this.attributes = attributes;
            }
            return this;
        }

        /**
         * Optional method to specify {@link AdEventCallback} object in {@link NativeAd}.
         *
         * @param callback {@link AdEventCallback} that will be used in current instance of {@link NativeAd}.
         * @return {@code this} builder.
         */
        @NonNull
        public Builder setCallback(@Nullable AdEventCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Builds and returns a {@link NativeAd} instance.
         *
         * @param context a Context.
         * @return a new {@link NativeAd} instance.
         * @throws IllegalArgumentException An  Exception occurs when calling this method without
         *                                  specifying {@code adUnitId} in the builder.
         */
        @NonNull
        public NativeAd build(@NonNull Context context) {
            // Both null and "" are rejected, because TextUtils.isEmpty covers both.
            if (TextUtils.isEmpty(adUnitId)) {
                throw new IllegalArgumentException("adUnitId");
            }

            if (viewBuilder != null) {
                // A view builder overrides any view copied from an existing NativeAd, and it is
                // called with a null parent.
                adView = viewBuilder.createAdView(context, null);
            }

            // Attributes are applied only when there is a view; without one they are silently
            // ignored.
            if (adView != null && attributes != null) {
                adView.setAttributes(attributes);
            }

            // This overload passes no AdCallback and no phased listener.
            return new NativeAd(context, adUnitId, adView, callback);
        }

    }

}
