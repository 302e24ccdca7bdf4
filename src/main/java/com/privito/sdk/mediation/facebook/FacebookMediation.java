/*
 * Registers the Facebook network with the mediation layer under the single name "facebook" and
 * builds adapters for it: standard banners, interstitial-style fullscreen ads and native ads.
 * Video requests fail with InvalidConfigurationException. Each build call merges the request's
 * server parameters with the locally configured arguments (the test device ids) into an Args
 * object that is handed to the adapter. Local arguments are fixed at construction. The nested
 * Builder starts empty or from an existing instance via newBuilder, collects test devices and
 * produces a new instance.
 */
package com.privito.sdk.mediation.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.view.ViewGroup;

import com.privito.sdk.mediation.AdRequestData;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationConfig;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.privito.sdk.mediation.VideoMediationAdapter;

import java.util.Collections;
import java.util.List;

public class FacebookMediation implements MediationConfig {
    @NonNull
    private static final String FACEBOOK = "facebook";
    @NonNull
    private final Args.LocalArgs localArgs;

    /**
     * Default instance with empty local arguments, equivalent to new Builder().build().
     */
    public FacebookMediation() {
        this(new Args.LocalArgs.Builder().build());
    }

    private FacebookMediation(@NonNull Args.LocalArgs localArgs) {
        this.localArgs = localArgs;
    }

    /**
     * Starts a Builder seeded with this instance's local arguments, so further test devices are
     * added on top of them.
     */
    @NonNull
    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    @NonNull
    public List<String> names() {
        return Collections.singletonList(FACEBOOK);
    }

    @NonNull
    @Override
    public String name() {
        return FACEBOOK;
    }

    @WorkerThread
    @Override
    public boolean available(@NonNull Context context) {
        // Requires API level 15 (ICE_CREAM_SANDWICH_MR1) or newer; the context is not consulted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    @UiThread
    @NonNull
    @Override
    public StandardMediationAdapter buildStandardAdAdapter(@NonNull Activity activity,
                                                           @NonNull ViewGroup viewGroup,
                                                           @NonNull AdRequestData adRequestData,
                                                           @NonNull MediationListener listener,
                                                           @NonNull MediationLogger logger)
            throws InvalidConfigurationException {
        // The activity is not used; the banner is created in the container's context at the
        // requested size, which throws for unsupported sizes.
        return new FacebookStandardMediationAdapter(viewGroup, adRequestData.bannerSize, buildArgs(adRequestData), listener, logger);
    }

    @UiThread
    @NonNull
    @Override
    public FullscreenMediationAdapter buildFullscreenAdAdapter(@NonNull Activity activity,
                                                               @NonNull AdRequestData config,
                                                               @NonNull MediationListener listener,
                                                               @NonNull MediationLogger logger)
            throws InvalidConfigurationException {
        return new FacebookInterstitialMediationAdapter(activity, buildArgs(config), listener, logger);
    }

    @UiThread
    @NonNull
    @Override
    public VideoMediationAdapter buildVideoAdAdapter(@NonNull Activity activity,
                                                     @NonNull AdRequestData adRequestData,
                                                     boolean closeButtonEnabled,
                                                     @NonNull MediationListener listener,
                                                     @NonNull MediationLogger logger) throws InvalidConfigurationException {
        // Video always fails here, so callers get the exception instead of an adapter.
        throw new InvalidConfigurationException("[VideoAd] not supported on [" + FACEBOOK + "]");
    }

    @UiThread
    @NonNull
    @Override
    public NativeMediationAdapter buildNativeAdAdapter(@NonNull Context context,
                                                       String adNetworkId,
                                                       @NonNull AdRequestData adRequestData,
                                                       boolean videoAllowed,
                                                       @NonNull MediationListener listener,
                                                       @NonNull MediationLogger logger) throws InvalidConfigurationException {
        // adNetworkId is ignored; the adapter takes its placement id from the built Args.
        return new FacebookNativeMediationAdapter(buildArgs(adRequestData), context, videoAllowed, listener, logger);
    }

    @NonNull
    private Args buildArgs(@NonNull AdRequestData adRequestData) throws InvalidConfigurationException {
        // Combines the request's server parameters with a builder rebuilt from this instance's
        // local arguments, and propagates InvalidConfigurationException from the Args builders.
        return new Args.Builder()
                .setServerArgs(new Args.ServerArgs.Builder(adRequestData.serverParameters))
                .setLocalArgs(new Args.LocalArgs.Builder(localArgs.newBuilder().build()))
                .build();
    }

    public static class Builder {
        @Nullable
        private Args.LocalArgs.Builder localArgs;

        public Builder(@NonNull FacebookMediation origin) {
            localArgs = new Args.LocalArgs.Builder(origin.localArgs);
        }

        public Builder() {
        }

        @NonNull
        public Builder addTestDevice(@NonNull String deviceId) {
            if (localArgs == null) {
                localArgs = new Args.LocalArgs.Builder();
            }
            localArgs.addTestDevice(deviceId);
            return this;
        }

        @NonNull
        public FacebookMediation build() {
            // With no prior calls, this builds an instance with empty local arguments.
            if (localArgs == null) {
                localArgs = new Args.LocalArgs.Builder();
            }
            return new FacebookMediation(localArgs.build());
        }
    }
}
