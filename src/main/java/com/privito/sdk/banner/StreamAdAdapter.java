/*
 * Wraps an existing list adapter and answers every placement question (counts, positions, item
 * ids, view types) by asking an AdPlacer, which decides where ads sit. Ad settings are fetched
 * through a lazily created Loader; when the load completes they are handed to the placer and the
 * placer is started, so loadAd must come before any ads appear. Views for ad slots are created or
 * reused as NativeAdView instances. Each bound view's position is kept in a weak map, and the
 * visibility tracker's reports are turned into a visible position range for the placer. Activity
 * pause, resume and destroy calls are passed on to the placer and the tracker.
 */
package com.privito.sdk.banner;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Log;
import android.util.Printer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.logger.Logger;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.mediation.StandaloneVisibilityChecker;
import com.privito.sdk.mediation.VisibilityOptions;
import com.privito.sdk.mediation.VisibilityTracker;
import com.privito.sdk.network.AdLoadException;
import com.privito.sdk.network.Loader;
import com.privito.sdk.network.StreamAdSettingsLoadable;

import java.io.IOException;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Adapter which injects ads into the original adapter.
 * Also tracks the visibility of the placed ad views.
 */
public class StreamAdAdapter extends AdapterWrapper implements Loader.Callback {

    /**
     * Static, so every adapter instance registers its bound views with the same options object.
     */
    @NonNull
    private static final VisibilityOptions visibilityOptions = new VisibilityOptions(1);

    /**
     * Static like the options above; one checker is passed for every view added to the tracker,
     * across all instances.
     */
    @NonNull
    private static final StandaloneVisibilityChecker visibilityChecker = new StandaloneVisibilityChecker();

    /**
     * Built once from bannerConfig in the constructor and reused on every loadAd call.
     */
    @NonNull
    private final Loader.Loadable loadable;

    @NonNull
    private final Context context;

    /**
     * Holds observers added through registerPlacedDataSetObserver; they are notified whenever the
     * placer reports that placement changed.
     */
    @NonNull
    private final DataSetObservable dataSetObservable;

    @NonNull
    private final NativeAdView.Builder adViewBuilder;

    @Nullable
    private final NativeAdView.Attributes adViewAttributes;

    @Nullable
    private final AdEventCallback eventCallback;

    @NonNull
    private final VisibilityTracker visibilityTracker;

    @NonNull
    private final AdPlacer placementAd;

    /**
     * Maps each bound view to the placed position it was last bound at; weak keys let discarded
     * views drop out without explicit removal.
     */
    @NonNull
    private final WeakHashMap<View, Integer> viewPositions;

    @NonNull
    private final BannerConfig bannerConfig;

    /**
     * Created on first use by getLoader and set back to null on destroy, so a loadAd after
     * onActivityDestroyed builds a new loader.
     */
    @Nullable
    private Loader loader;

    /**
     * Constructor for testing purposes only
     */
    @VisibleForTesting
    StreamAdAdapter(@NonNull Context context, @NonNull BaseAdapter adapter, @NonNull String adUnitId,
                    @NonNull NativeAdView.Builder adViewBuilder, @Nullable NativeAdView.Attributes adViewAttributes,
                    @NonNull VisibilityTracker visibilityTracker, @NonNull AdPlacer placementAd, @Nullable AdEventCallback eventCallback) {
        super(adapter);
        this.dataSetObservable = new DataSetObservable();
        this.context = context;
        this.adViewBuilder = adViewBuilder;
        this.adViewAttributes = adViewAttributes;
        this.eventCallback = eventCallback;
        this.visibilityTracker = visibilityTracker;
        this.placementAd = placementAd;
        this.viewPositions = new WeakHashMap<>();
        this.bannerConfig = new BannerConfig(adUnitId, BannerType.NATIVE);
        this.loadable = new StreamAdSettingsLoadable(context, bannerConfig);
        // Visibility reports are reduced to a position range via viewPositions; the list of views
        // that became invisible is ignored.
        this.visibilityTracker.setListener(new VisibilityTracker.Listener() {
            @Override
            public void onVisibilityChanged(@NonNull List<View> visibleViews, @NonNull List<View> invisibleViews) {
                updateVisibleRange(visibleViews);
            }
        });
        // Placer changes are forwarded to observers, so the host view re-queries counts and
        // positions.
        this.placementAd.setListener(new AdPlacer.PlacementListener() {
            @Override
            public void onPlacementChanged() {
                dataSetObservable.notifyChanged();
            }
        });

        init();
        Logger.info("Created " + bannerConfig.getType()+" adapter: \nwith id: " + placementAd.id +
                            "\nwith adUnit id: " + bannerConfig.getAdUnitId() +
                            "\nwith size: " + bannerConfig.getSize());
    }

    /**
     * Builds the real tracker and placer; the same eventCallback goes both to the placer and to
     * this adapter's error reporting.
     */
    protected StreamAdAdapter(@NonNull Context context, @NonNull BaseAdapter adapter, @NonNull String adUnitId,
                              @NonNull NativeAdView.Builder adViewBuilder, @Nullable NativeAdView.Attributes adViewAttributes,
                              @Nullable AdEventCallback eventCallback) {
        this(context, adapter, adUnitId, adViewBuilder, adViewAttributes, VisibilityTracker.build(context),
                new AdPlacer(StreamAdSource.getInstance(context, adUnitId), eventCallback), eventCallback);
    }

    /**
     * Clears listeners on the group itself and then on every descendant, walking children from
     * last to first; leaf views are handled directly and null children are skipped.
     */
    private static void disableClicksRecursively(@NonNull ViewGroup viewGroup) {
        disableClick(viewGroup);
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                disableClicksRecursively((ViewGroup) child);
            } else if (child != null) {
                disableClick(child);
            }
        }
    }

    private static void disableClick(@NonNull View view) {
        view.setOnClickListener(null);
        view.setClickable(false);
    }

    @UiThread
    public void onActivityPaused() {
        placementAd.pause();
    }

    @UiThread
    public void onActivityResumed() {
        placementAd.resume();
    }

    /**
     * Releases the loader before tearing down the tracker and placer, so a pending load is
     * released along with the placer it would feed.
     */
    @UiThread
    public void onActivityDestroyed() {
        if (loader != null) {
            loader.release();
            loader = null;
        }
        visibilityTracker.destroy();
        placementAd.destroy();
    }

    /**
     * The result comes back on this object through onLoadCompleted or onLoadError.
     */
    @RequiresPermission("android.permission.INTERNET")
    @UiThread
    public void loadAd() {
        getLoader().startLoading(loadable, this);
    }

    @Override
    public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
        // The cast holds because loadAd only ever starts this adapter's StreamAdSettingsLoadable.
        StreamAdSettingsLoadable streamAdSettingsLoadable = (StreamAdSettingsLoadable) loadable;
        // Both settings are set before start so the placer starts with complete configuration.
        placementAd.setPlacementSettings(streamAdSettingsLoadable.getPlacementSettings());
        placementAd.setAdSettings(streamAdSettingsLoadable.getAdSettings());
        placementAd.start();
    }

    /**
     * Cancellation is neither logged nor reported to eventCallback.
     */
    @Override
    public void onLoadCanceled(@NonNull Loader.Loadable loadable) {

    }

    @Override
    public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException exception) {
        // AdLoadException is logged by message only; any other IOException is logged with its
        // stack trace. Both cases report ERROR to the callback.
        if (exception instanceof AdLoadException) {
            Logger.error(exception.getMessage());
        } else {
            Logger.error(exception.getMessage(), exception);
        }
        if (eventCallback != null) eventCallback.onAdFailed(ResponseStatus.ERROR);
    }

    @NonNull
    private Loader getLoader() {
        if (loader == null) {
            loader = new Loader("Privito_StreamAdAdapter_Loader");
        }
        return loader;
    }

    //region Adapter implementation

    @Override
    public void registerPlacedDataSetObserver(@NonNull DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public void setOriginalCount(int count) {
        placementAd.setOriginalCount(count);
    }

    @Override
    public int getAdjustedCount() {
        return placementAd.getAdjustedCount();
    }

    @Override
    public int getOriginalPosition(int placedPosition) {
        return placementAd.getOriginalPosition(placedPosition);
    }

    @Override
    public boolean isPlacedPosition(int position) {
        return placementAd.isPlacedPosition(position);
    }

    @Nullable
    @Override
    public Object getPlacedItem(int position) {
        return placementAd.getPlacedAd(position);
    }

    @Override
    public long getPlacedItemId(int position) {
        // Ids come from the ad object's identity hash, negated: a hash of 12345 yields id -12345.
        // A position with no ad yields 0.
        Object adData = getPlacedItem(position);
        if (adData != null) {
            return -System.identityHashCode(adData);
        }
        return 0;
    }

    @Nullable
    @Override
    public View getPlacedView(int position, @Nullable View view, @Nullable ViewGroup parent) {
        // With no ad at this position, null is returned and no view is created.
        NativeAd nativeAd = placementAd.getPlacedAd(position);
        if (nativeAd == null) {
            return null;
        }
        NativeAdView nativeAdView = null;
        // A recycled NativeAdView that already shows this ad id is returned untouched; one showing
        // another ad is re-rendered in place.
        if (view instanceof NativeAdView) {
            nativeAdView = (NativeAdView) view;
            // reuse the view as is if it already shows this ad
            if (nativeAd.id.equals(nativeAdView.adId)) {
                return nativeAdView;
            }
        }
        if (nativeAdView == null) {
            // A new view gets the optional attributes only at creation; reused views keep the
            // attributes they already had.
            nativeAdView = adViewBuilder.createAdView(context, parent);
            if (adViewAttributes != null) {
                nativeAdView.setAttributes(adViewAttributes);
            }
        } else {
            // A reused view first has click listeners and clickable flags stripped across its
            // whole tree before the new ad renders into it.
            disableClicksRecursively(nativeAdView);
        }

        nativeAd.renderAdView(nativeAdView);
        // Recording the id lets the next call for the same ad skip rendering.
        nativeAdView.adId = nativeAd.id;
        return nativeAdView;
    }

    @Override
    public void onBindView(@NonNull View resultView, int position) {
        // Store the placed position of the view
        viewPositions.put(resultView, position);

        // And register for visibility tracking
        visibilityTracker.addView(resultView, visibilityChecker, visibilityOptions);
    }

    @Override
    public boolean isViewInstantiated(@Nullable View view) {
        return view instanceof NativeAdView;
    }

    @Override
    public int getPlacedItemViewType(int position) {
        NativeAd nativeAd = placementAd.getPlacedAd(position);
        // adapterId is shifted down by one: adapterId 1 gives type 0, adapterId 8 gives type 7; a
        // missing ad gives -1.
        return nativeAd == null ? -1 : nativeAd.adapterId - 1;
    }

    @Override
    public int getPlacedViewTypeCount() {
        // Must stay above every value getPlacedItemViewType returns; adapterId values 1 to 8 fill
        // types 0 to 7.
        return 8;
    }

    //endregion

    /**
     * Given a list of visible views, computes the range of their stored positions
     * and passes it to the {@link AdPlacer}
     */
    private void updateVisibleRange(@NonNull List<View> visibleViews) {
        // If no visible view has a stored position, the placer receives the range from
        // Integer.MAX_VALUE to 1.
        int minAdapterPosition = Integer.MAX_VALUE;
        int maxAdapterPosition = 0;
        for (View view : visibleViews) {
            Integer viewPosition = viewPositions.get(view);
            if (viewPosition != null) {
                minAdapterPosition = Math.min(viewPosition, minAdapterPosition);
                maxAdapterPosition = Math.max(viewPosition, maxAdapterPosition);
            }
        }
        // The range end is exclusive: views at positions 4, 5 and 7 give setVisibleRange(4, 8).
        placementAd.setVisibleRange(minAdapterPosition, maxAdapterPosition + 1);
    }

    /**
     * Writes the adapter, tracker and placer state to the debug log, each nested level indented by
     * two more spaces.
     */
    public void dump() {
        dumpInternal(new LogPrinter(), "  ");
    }

    private void dumpInternal(@NonNull Printer pw, @NonNull String prefix) {
        // Uptime in milliseconds stamps the dump so successive dumps can be ordered.
        pw.println(prefix + this + " @ " + SystemClock.uptimeMillis());
        visibilityTracker.dump(pw, prefix + "  ");
        placementAd.dump(pw, prefix + "  ");
    }

    /**
     * A printer which writes every line to the debug log.
     */
    private static class LogPrinter implements Printer {
        @Override
        public void println(String x) {
            Log.d("Dump", x);
        }
    }

    /**
     * A Builder for {@link StreamAdAdapter}.
     */
    public static class Builder {

        @Nullable
        private BaseAdapter adapter;

        @Nullable
        private String adUnitId;

        @Nullable
        private NativeAdView.Builder adViewBuilder;

        @Nullable
        private NativeAdView.Attributes adViewAttributes;

        @Nullable
        private AdEventCallback eventCallback;

        @NonNull
        public Builder setAdapter(@Nullable BaseAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        @NonNull
        public Builder setAdUnitId(@Nullable String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        @NonNull
        public Builder setViewBuilder(@Nullable NativeAdView.Builder adViewBuilder) {
            this.adViewBuilder = adViewBuilder;
            return this;
        }

        @NonNull
        public Builder setAdViewBuilder(@NonNull NativeAdView.Builder adViewBuilder, @Nullable NativeAdView.Attributes adViewAttributes) {
            this.adViewBuilder = adViewBuilder;
            this.adViewAttributes = adViewAttributes;
            return this;
        }

        @NonNull
        public Builder setAdViewAttributes(@Nullable NativeAdView.Attributes adViewAttributes) {
            this.adViewAttributes = adViewAttributes;
            return this;
        }

        @NonNull
        public Builder setEventCallback(@Nullable AdEventCallback eventCallback) {
            this.eventCallback = eventCallback;
            return this;
        }

        /**
         * Adapter, a non-empty ad unit id and a view builder are required; each missing one throws
         * IllegalArgumentException naming it. Attributes and callback may stay null.
         */
        @NonNull
        public StreamAdAdapter build(@NonNull Context context) {
            if (adapter == null) {
                throw new IllegalArgumentException("adapter");
            }
            if (TextUtils.isEmpty(adUnitId)) {
                throw new IllegalArgumentException("adUnitId");
            }
            if (adViewBuilder == null) {
                throw new IllegalArgumentException("adViewBuilder");
            }
            return new StreamAdAdapter(context, adapter, adUnitId, adViewBuilder, adViewAttributes, eventCallback);
        }
    }
}
