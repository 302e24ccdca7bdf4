/*
 * Supplies the mediation layer's configuration entry for NorneRa: a fixed name, an API-level
 * availability check, and factories for standard, fullscreen and native adapters. Each instance
 * holds local args, meaning test device ids and keywords, which are set through its Builder. Every
 * adapter factory first initialises the SDK with options derived from the request, then builds
 * Args again and passes them to the new adapter. Video ads are always rejected. Invalid server
 * parameters make either step throw InvalidConfigurationException.
 */
package com.privito.sdk.mediation.nornera;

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
import com.nornera.android.NorneRa;
import com.nornera.android.NorneRaOptions;

import java.util.Collections;
import java.util.List;

public class NorneRaMediation implements MediationConfig {

    /**
     * Returned by name() and, as its only element, by names().
     */
    @NonNull
    private static final String NORNERA = "inloco";
    @NonNull
    private final Args.LocalArgs localArgs;

    public NorneRaMediation() {
        // Starts with empty test device and keyword sets and no birthday or gender.
        this(new Args.LocalArgs.Builder().build());
    }

    private NorneRaMediation(@NonNull Args.LocalArgs localArgs) {
        this.localArgs = localArgs;
    }

    @NonNull
    public Builder newBuilder() {
        return new Builder(this);
    }

    @NonNull
    @Override
    public List<String> names() {
        return Collections.singletonList(name());
    }

    @NonNull
    @Override
    public String name() {
        return NORNERA;
    }

    @WorkerThread
    @Override
    public boolean available(@NonNull Context context) {
        // Depends only on the platform API level; the context is not used.
        return Build.VERSION.SDK_INT >= 14;
    }

    @NonNull
    @UiThread
    @Override
    public StandardMediationAdapter buildStandardAdAdapter(@NonNull Activity activity, @NonNull ViewGroup adView, @NonNull AdRequestData adRequestData, @NonNull MediationListener mediationListener, @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException {
        // Initialisation runs before the adapter is constructed, and both it and buildArgs can
        // throw on bad server parameters.
        inLocoInitialisation(activity, adRequestData, mediationLogger);
        return new InLocoStandardMediationAdapter(adView, adRequestData.bannerSize, buildArgs(adRequestData), mediationListener, mediationLogger);
    }

    @NonNull
    @UiThread
    @Override
    public FullscreenMediationAdapter buildFullscreenAdAdapter(@NonNull Activity activity, @NonNull AdRequestData adRequestData, @NonNull MediationListener mediationListener, @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException {
        inLocoInitialisation(activity, adRequestData, mediationLogger);
        return new InLocoInterstitialMediationAdapter(activity, buildArgs(adRequestData), mediationListener, mediationLogger);
    }

    @NonNull
    @UiThread
    @Override
    public VideoMediationAdapter buildVideoAdAdapter(@NonNull Activity activity, @NonNull AdRequestData adRequestData, boolean autoclose, @NonNull MediationListener mediationListener, @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException {
        // Thrown for every call, whatever the request holds.
        throw new InvalidConfigurationException("[VideoAd] not supported on [" + name() + "]");
    }

    @NonNull
    @UiThread
    @Override
    public NativeMediationAdapter buildNativeAdAdapter(@NonNull Context context, String placementId, @NonNull AdRequestData adRequestData, boolean staticResourcesEnabled, @NonNull MediationListener mediationListener, @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException {
        inLocoInitialisation(context, adRequestData, mediationLogger);
        return new NorneRaNativeMediationAdapter(context, buildArgs(adRequestData), mediationListener, mediationLogger);
    }

    /**
     * Combines the request's server parameters with this instance's local args, after applying the
     * request's birthday and gender. The local part passes through asSettings, and a new
     * LocalArgs.Builder is created from the resulting map.
     */
    @NonNull
    private Args buildArgs(@NonNull AdRequestData adRequestData) throws InvalidConfigurationException {
        return new Args.Builder()
                .setServerArgs(new Args.ServerArgs.Builder(adRequestData.serverParameters))
                .setLocalArgs(new Args.LocalArgs.Builder(localArgs.newBuilder()
                        .setBirthday(adRequestData.userProfile.birthday)
                        .setGender(adRequestData.userProfile.gender)
                        .build()
                        .asSettings()))
                .build();
    }

    /**
     * Takes the instance from NorneRaOptions.getInstance, sets logging from the logger's debug
     * mode, and applies the app id and test devices through Args.toOptions. NorneRa.init then
     * receives those options. Because the Args are built here, missing server ids throw before
     * init is reached.
     */
    private void inLocoInitialisation(@NonNull Context context, @NonNull AdRequestData adRequestData, @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException {
        NorneRaOptions options = NorneRaOptions.getInstance(context);
        options.setLogEnabled(mediationLogger.isDebugMode());
        buildArgs(adRequestData).toOptions(options);
        NorneRa.init(context, options);
    }

    public static class Builder {
        @Nullable
        private Args.LocalArgs.Builder localArgs;

        public Builder(@NonNull NorneRaMediation origin) {
            // Copies the origin's local args, so changes made here do not alter the origin.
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
        public Builder addKeyword(@NonNull String keyword) {
            if (localArgs == null) {
                localArgs = new Args.LocalArgs.Builder();
            }
            localArgs.addKeyword(keyword);
            return this;
        }

        @NonNull
        public NorneRaMediation build() {
            if (localArgs == null) {
                localArgs = new Args.LocalArgs.Builder();
            }
            return new NorneRaMediation(localArgs.build());
        }
    }
}
