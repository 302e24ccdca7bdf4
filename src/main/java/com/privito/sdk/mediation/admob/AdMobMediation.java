/*
 * Registers AdMob as a mediation network and builds the adapter that matches a requested ad
 * format. It holds local settings, such as test devices added through its Builder. For each
 * adapter request it merges these with the server parameters and the user's birthday, gender and
 * location into one Args object. Standard ads get AdMobStandardMediationAdapter, fullscreen ads
 * get the interstitial adapter, and native ads get an app-install or content adapter chosen by
 * network id; video ads are rejected. The network reports itself available only when an
 * advertising id is present.
 */
package com.privito.sdk.mediation.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.privito.sdk.device.AdvertisingIdInfoRetriever;
import com.privito.sdk.mediation.AdRequestData;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationConfig;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.privito.sdk.mediation.VideoMediationAdapter;

import java.util.Arrays;
import java.util.List;

public class AdMobMediation implements MediationConfig {

    /**
     * Base id from which every network id in names() is built.
     */
    @NonNull
    private static final String ADMOB = "admob";

    /**
     * Set once at construction; buildArgs starts from it for each request.
     */
    @NonNull
    private final Args.LocalArgs localArgs;

    public AdMobMediation() {
        this(new Args.LocalArgs.Builder().build());
    }

    private AdMobMediation(@NonNull final Args.LocalArgs localArgs) {
        this.localArgs = localArgs;
    }

    /**
     * Starts a Builder pre-filled with this instance's settings, so test devices added there
     * extend them.
     */
    @NonNull
    public AdMobMediation.Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    @NonNull
    public List<String> names() {
        // Nine ids: the plain, _p1 and _p2 forms of the generic, app-install native and content
        // native entries.
        return Arrays.asList(ADMOB, ADMOB + "_p1", ADMOB + "_p2",
                ADMOB + "_ntv_app_inst", ADMOB + "_ntv_app_inst_p1", ADMOB + "_ntv_app_inst_p2",
                ADMOB + "_ntv_cont_ads", ADMOB + "_ntv_cont_ads_p1", ADMOB + "_ntv_cont_ads_p2");
    }

    @Override
    @NonNull
    public String name() {
        return ADMOB;
    }

    @Override
    @WorkerThread
    @SuppressWarnings("all")
    public boolean available(@NonNull final Context context) {
        // Looked up on each call; a null or empty id makes the network unavailable at any API
        // level.
        final String advertisingId = new AdvertisingIdInfoRetriever(context).getAdvertisingId();

        //available only with an advertising id and on API level 14+
        return !TextUtils.isEmpty(advertisingId) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @Override
    @NonNull
    @UiThread
    public StandardMediationAdapter buildStandardAdAdapter(@NonNull final Activity activity,
                                                           @NonNull final ViewGroup viewGroup,
                                                           @NonNull final AdRequestData adRequestData,
                                                           @NonNull final MediationListener mediationListener,
                                                           @NonNull final MediationLogger mediationLogger) throws InvalidConfigurationException {
        // The banner size comes from the request, and the rest of the targeting comes from
        // buildArgs.
        return new AdMobStandardMediationAdapter(buildArgs(adRequestData),
                adRequestData.bannerSize, viewGroup, mediationListener, mediationLogger);
    }

    @Override
    @NonNull
    @UiThread
    public FullscreenMediationAdapter buildFullscreenAdAdapter(@NonNull final Activity activity,
                                                               @NonNull final AdRequestData adRequestData,
                                                               @NonNull final MediationListener mediationListener,
                                                               @NonNull final MediationLogger mediationLogger) throws InvalidConfigurationException {
        // Fullscreen requests always yield an interstitial, and the Activity is passed so the
        // InterstitialAd can be created against it.
        return new AdMobInterstitialMediationAdapter(buildArgs(adRequestData),
                activity, mediationListener, mediationLogger);
    }

    @Override
    @NonNull
    @UiThread
    public VideoMediationAdapter buildVideoAdAdapter(@NonNull final Activity activity,
                                                     @NonNull final AdRequestData adRequestData,
                                                     final boolean closeButtonEnabled,
                                                     @NonNull final MediationListener mediationListener,
                                                     @NonNull final MediationLogger mediationLogger) throws InvalidConfigurationException {
        // Throwing here lets the caller treat video as unsupported on this network.
        throw new InvalidConfigurationException("[VideoAd] not supported on [admob]");
    }

    @Override
    @NonNull
    @UiThread
    public NativeMediationAdapter buildNativeAdAdapter(@NonNull final Context context,
                                                       @NonNull final String adNetworkId,
                                                       @NonNull final AdRequestData adRequestData,
                                                       final boolean isVideoAllowed,
                                                       @NonNull final MediationListener mediationListener,
                                                       @NonNull final MediationLogger mediationLogger) throws InvalidConfigurationException {
        final Args args = buildArgs(adRequestData);
        // Case labels are compile-time constants built from ADMOB. Example: admob_ntv_cont_ads_p1
        // selects the content adapter, while plain admob or admob_p1 reach default and throw.
        switch (adNetworkId) {
            case ADMOB + "_ntv_app_inst":
            case ADMOB + "_ntv_app_inst_p1":
            case ADMOB + "_ntv_app_inst_p2":
                return new AdMobAppInstallNativeMediationAdapter(
                        args, context, mediationListener, mediationLogger);
            case ADMOB + "_ntv_cont_ads":
            case ADMOB + "_ntv_cont_ads_p1":
            case ADMOB + "_ntv_cont_ads_p2":
                return new AdMobContentNativeMediationAdapter(args, context, mediationListener, mediationLogger);
            default:
                throw new InvalidConfigurationException("[" + adNetworkId + "] not supported on [admob]");
        }
    }

    @NonNull
    protected Args buildArgs(@NonNull final AdRequestData adRequestData) throws InvalidConfigurationException {
        // Server parameters go in as given. The local args come from a builder derived from the
        // stored settings, with birthday, gender and location applied; they are then converted
        // with asSettings and rebuilt.
        return new Args.Builder()
                .setServerArgs(new Args.ServerArgs.Builder(adRequestData.serverParameters))
                .setLocalArgs(new Args.LocalArgs.Builder(
                        localArgs.newBuilder()
                                .setBirthday(adRequestData.userProfile.birthday)
                                .setGender(adRequestData.userProfile.gender)
                                .setLocation(adRequestData.location)
                                .build()
                                .asSettings()
                ))
                .build();
    }

    /**
     * Builds an AdMobMediation either from scratch or from an existing instance's settings;
     * localArgs stays null until it is needed.
     */
    public static class Builder {
        @Nullable
        private Args.LocalArgs.Builder localArgs;

        public Builder(@NonNull final AdMobMediation origin) {
            this.localArgs = new Args.LocalArgs.Builder(origin.localArgs);
        }

        public Builder() {
            //do nothing
        }

        @NonNull
        public Builder addTestDevice(@NonNull final String device) {
            // Creates empty settings lazily when the builder started with none.
            if (localArgs == null) {
                localArgs = new Args.LocalArgs.Builder();
            }
            localArgs.addTestDevice(device);
            return this;
        }

        @NonNull
        public AdMobMediation build() {
            // With no origin and no devices added, the result has default settings, the same as
            // the no-argument AdMobMediation constructor.
            if (localArgs == null) {
                localArgs = new Args.LocalArgs.Builder();
            }
            return new AdMobMediation(localArgs.build());
        }
    }

}
