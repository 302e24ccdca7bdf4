/*
 * Declares what one mediation integration supplies: its name or names, an availability check meant
 * for a background thread, and factories for standard, fullscreen, native and video adapters. Each
 * factory is annotated for the UI thread and may throw InvalidConfigurationException instead of
 * returning an adapter.
 */
package com.privito.sdk.mediation;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.view.ViewGroup;

import java.util.List;

/**
 * A set of methods for building mediation adapters.
 */
public interface MediationConfig {

    /**
     * Returns a mediation adapter name.
     */
    @NonNull
    String name();

    /**
     * Returns a list of names of the mediation adapter.
     */
    @NonNull
    List<String> names();

    /**
     * Checks if adapter is available.
     * This method should be called on background thread.
     */
    @WorkerThread
    boolean available(@NonNull Context context);

    /**
     * Standard ads are the only format whose builder receives a ViewGroup, the container inside
     * the activity where the ad is placed.
     */
    @NonNull
    @UiThread
    StandardMediationAdapter buildStandardAdAdapter(@NonNull Activity activity, @NonNull ViewGroup view,
                                                    @NonNull AdRequestData targeting, @NonNull MediationListener listener,
                                                    @NonNull MediationLogger logger) throws InvalidConfigurationException;

    /**
     * Fullscreen needs only the activity, with no container view and no background flag.
     */
    @NonNull
    @UiThread
    FullscreenMediationAdapter buildFullscreenAdAdapter(@NonNull Activity activity, @NonNull AdRequestData targeting,
                                                        @NonNull MediationListener listener, @NonNull MediationLogger logger) throws InvalidConfigurationException;

    /**
     * Takes a Context rather than an Activity, and alone among the builders receives an explicit
     * ad unit id.
     */
    @NonNull
    @UiThread
    NativeMediationAdapter buildNativeAdAdapter(@NonNull Context context, @NonNull String adUnitId, @NonNull AdRequestData targeting, boolean useWhiteBg,
                                                @NonNull MediationListener listener, @NonNull MediationLogger logger) throws InvalidConfigurationException;

    /**
     * Video shares the useWhiteBg flag with the native builder but, like fullscreen, needs an
     * Activity.
     */
    @NonNull
    @UiThread
    VideoMediationAdapter buildVideoAdAdapter(@NonNull Activity activity, @NonNull AdRequestData targeting,
                                              boolean useWhiteBg, @NonNull MediationListener listener,
                                              @NonNull MediationLogger logger) throws InvalidConfigurationException;
}
