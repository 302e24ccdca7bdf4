/*
 * Wraps a host RecyclerView.Adapter and interleaves native ad rows among its items. PlacedAds maps
 * each adapter position either to an ad or to the host's own position, so every item count, view
 * type, id and bind call is routed either to ad handling or to the wrapped adapter with a
 * translated position. loadAd first fetches stream settings through a Loader; on completion they
 * are applied to the StreamAdSource, which then loads ads. One AdDataObserver hears host data
 * changes, ad availability and visible-range changes from the scroll tracker, and posts placement
 * diffs to the main thread. onActivityDestroyed releases the loader and stops observing the host.
 */
package com.privito.sdk.recyclerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Printer;
import android.view.View;
import android.view.ViewGroup;

import com.privito.sdk.banner.AdUnitStorage;
import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.NativeAd;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.StreamAdSettings;
import com.privito.sdk.banner.StreamAdSource;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.logger.Logger;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.network.AdLoadException;
import com.privito.sdk.network.Loader;
import com.privito.sdk.network.StreamAdSettingsLoadable;

import java.io.IOException;
import java.util.List;

@Keep
public class RecyclerAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Loader.Callback {

    /**
     * Ad view types are the ad's adapterId minus 99, so adapterId 0..8 maps to -99..-91; for
     * example, adapterId 3 gives -96. Any host view type in that range would be given an ad view
     * in onCreateViewHolder.
     */
    private static final int BASE_AD_TYPE = -99;

    /**
     * Main-looper handler on which ad placement runs, so the resulting notify calls happen on the
     * UI thread.
     */
    @NonNull
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    @NonNull
    private final RecyclerView.Adapter wrappedAdapter;
    @NonNull
    private final StreamAdSource adSource;
    @NonNull
    private final PlacedAds placedAds;
    @NonNull
    private final AdDataObserver updateDispatcher;
    @NonNull
    private final VisibleRangeTracker viewPositionTracker;
    @Nullable
    private final NativeAdView.Attributes adViewAttributes;
    @NonNull
    private final NativeAdView.Builder adViewBuilder;
    @Nullable
    private final AdEventCallback adEventCallback;
    @NonNull
    private final Loader.Loadable loadable;
    /**
     * Created lazily by getLoader and nulled in onActivityDestroyed, so a later loadAd builds a
     * fresh loader.
     */
    @Nullable
    private Loader loader;

    @UiThread
    public RecyclerAdAdapter(@NonNull Context context,
                             @NonNull RecyclerView.Adapter adapter,
                             @NonNull String adUnitId,
                             @NonNull NativeAdView.Builder adViewBuilder,
                             @Nullable NativeAdView.Attributes adViewAttributes,
                             @Nullable AdEventCallback eventCallback) {
        // Public entry point; the ad unit is always treated as a native banner.
        this(context, adapter, new BannerConfig(adUnitId, BannerType.NATIVE),
                adViewBuilder, adViewAttributes, eventCallback);
    }

    @UiThread
    private RecyclerAdAdapter(@NonNull Context context,
                              @NonNull RecyclerView.Adapter wrappedAdapter,
                              @NonNull BannerConfig config,
                              @NonNull NativeAdView.Builder viewBuilder,
                              @Nullable NativeAdView.Attributes viewAttributes,
                              @Nullable AdEventCallback adEventCallback) {
        // Positions come from AdUnitStorage for this unit id and type, and the ad source from
        // StreamAdSource.getInstance keyed by context and unit id.
        this(wrappedAdapter,
                new AdPositions(AdUnitStorage.getInstance(config.getAdUnitId(), config.getType())),
                StreamAdSource.getInstance(context, config.getAdUnitId()),
                new StreamAdSettingsLoadable(context, config),
                viewBuilder,
                viewAttributes, adEventCallback);
        Logger.info("Created " + config.getType() + " adapter: \n" + "with adUnit id: " +
                config.getAdUnitId() + "\n" + "with size: " + config.getSize());
    }

    /**
     * Takes every collaborator directly so tests can inject positions, source and loadable.
     */
    @UiThread
    @VisibleForTesting
    RecyclerAdAdapter(@NonNull RecyclerView.Adapter wrappedAdapter,
                      @NonNull AdPositions adPositions,
                      @NonNull StreamAdSource adSource,
                      @NonNull Loader.Loadable loadable,
                      @NonNull NativeAdView.Builder viewBuilder,
                      @Nullable NativeAdView.Attributes viewAttributes,
                      @Nullable AdEventCallback adEventCallback) {
        this.wrappedAdapter = wrappedAdapter;
        this.adSource = adSource;
        this.placedAds = new PlacedAds(adSource, adPositions);
        this.updateDispatcher = new AdDataObserver();
        this.viewPositionTracker = new VisibleRangeTracker(updateDispatcher);
        this.adViewAttributes = viewAttributes;
        this.adViewBuilder = viewBuilder;
        this.adEventCallback = adEventCallback;
        this.loadable = loadable;

        // From here on, host data changes reach AdDataObserver, which recounts and re-places ads
        // before notifying.
        this.wrappedAdapter.registerAdapterDataObserver(updateDispatcher);
        // Goes through super only, because the public setHasStableIds would also push the value
        // back into the wrapped adapter.
        setHasStableIdsInternal(this.wrappedAdapter.hasStableIds());

        // Seeds the count so getItemCount is correct before the host reports any change.
        placedAds.updateItemCount(this.wrappedAdapter.getItemCount());
    }

    /**
     * Clears the root and every descendant, recursing into nested groups, so listeners and
     * clickability left by the previous ad do not carry over to the one rendered next.
     */
    private static void clearClickListeners(@NonNull ViewGroup viewGroup) {
        clearClickListener(viewGroup);
        for (int i = viewGroup.getChildCount() - 1; i >= 0; --i) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                clearClickListeners((ViewGroup) child);
            } else if (child != null) {
                clearClickListener(child);
            }
        }
    }

    private static void clearClickListener(@NonNull View view) {
        view.setOnClickListener(null);
        view.setClickable(false);
    }

    @RequiresPermission("android.permission.INTERNET")
    @UiThread
    public void loadAd() {
        getLoader().startLoading(loadable, this);
    }

    @UiThread
    public void onActivityPaused() {
        placedAds.pause();
    }

    @UiThread
    public void onActivityResumed() {
        placedAds.resume();
    }

    @UiThread
    public void onActivityDestroyed() {
        // Releases the loader, then stops observing the host, then destroys the placed ads, so no
        // host change can reach the destroyed PlacedAds.
        if (loader != null) {
            loader.release();
            loader = null;
        }
        wrappedAdapter.unregisterAdapterDataObserver(updateDispatcher);
        placedAds.destroy();
    }

    public void dump() {
        // Writes the adapter, tracker, source and placement state to logcat with a two-space
        // indent.
        dump(new LogPrinter(), "  ");
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Scroll events feed the visible-range tracker, which drives ad placement; the listener is
        // removed again on detach.
        recyclerView.addOnScrollListener(viewPositionTracker);
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(viewPositionTracker);
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // Includes the placed ads as well as the host items.
        return placedAds.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // ad view types occupy the range -99..-91
        if (viewType >= BASE_AD_TYPE && viewType <= BASE_AD_TYPE + 8) {
            // Ad views come from the supplied builder; styling attributes are applied only when
            // given.
            NativeAdView adView = adViewBuilder.createAdView(parent.getContext(), parent);
            if (adViewAttributes != null) {
                adView.setAttributes(adViewAttributes);
            }
            viewHolder = new AdViewHolder(adView);
        } else {
            viewHolder = wrappedAdapter.onCreateViewHolder(parent, viewType);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A non-null ad means this is an ad row; the cast relies on getItemViewType having
        // returned an ad type here, so onCreateViewHolder built an AdViewHolder around a
        // NativeAdView.
        NativeAd nativeAd = placedAds.getAd(position);
        if (nativeAd != null) {
            NativeAdView adView = (NativeAdView) holder.itemView;
            clearClickListeners(adView);
            nativeAd.renderAdView(adView);
        } else {
            wrappedAdapter.onBindViewHolder(holder, placedAds.getOriginalPosition(position));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Payloads are ignored for ad rows, which are always fully re-rendered.
        if (placedAds.isAd(position)) {
            onBindViewHolder(holder, position);
        } else {
            wrappedAdapter.onBindViewHolder(holder, placedAds.getOriginalPosition(position), payloads);
        }
    }

    @Override
    public int getItemViewType(int position) {
        final NativeAd nativeAd = placedAds.getAd(position);
        // Ad rows report adapterId - 99; host rows report the host's type for the translated
        // position.
        return (nativeAd != null) ? (nativeAd.adapterId - (-BASE_AD_TYPE)) :
                wrappedAdapter.getItemViewType(placedAds.getOriginalPosition(position));
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        setHasStableIdsInternal(hasStableIds);
        wrappedAdapter.unregisterAdapterDataObserver(updateDispatcher);
        wrappedAdapter.setHasStableIds(hasStableIds);
        wrappedAdapter.registerAdapterDataObserver(updateDispatcher);
    }

    @Override
    public long getItemId(int position) {
        long itemId;
        // Without stable host ids every row reports NO_ID; otherwise an ad row's id is the negated
        // identity hash of its NativeAd, so the id follows the ad instance rather than its
        // position.
        if (!wrappedAdapter.hasStableIds()) {
            itemId = RecyclerView.NO_ID;
        } else {
            final NativeAd nativeAd = placedAds.getAd(position);
            itemId = (nativeAd != null) ? -System.identityHashCode(nativeAd) :
                    wrappedAdapter.getItemId(placedAds.getOriginalPosition(position));
        }
        return itemId;
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // Ad holders get the default handling; every other holder belongs to the host.
        return holder instanceof AdViewHolder ? super.onFailedToRecycleView(holder) :
                wrappedAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof AdViewHolder) {
            super.onViewAttachedToWindow(holder);
        } else {
            wrappedAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof AdViewHolder) {
            super.onViewDetachedFromWindow(holder);
        } else {
            wrappedAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof AdViewHolder) {
            super.onViewRecycled(holder);
        } else {
            wrappedAdapter.onViewRecycled(holder);
        }
    }

    /**
     * Sets the flag on this adapter alone, leaving the wrapped adapter untouched.
     */
    private void setHasStableIdsInternal(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    @NonNull
    private Loader getLoader() {
        if (loader == null) {
            // Names the loader's thread.
            loader = new Loader("Nordlight_RecyclerAdAdapter_Loader");
        }
        return loader;
    }

    private void dump(@NonNull Printer pw, @NonNull String prefix) {
        // Each dump is stamped with uptime in milliseconds so successive dumps can be ordered.
        pw.println(prefix + this + " @ " + SystemClock.uptimeMillis());
        viewPositionTracker.dump(pw, prefix + "  ");
        adSource.dump(pw, prefix + "  ");
        placedAds.dump(pw, prefix + "  ");
    }

    /**
     * A cancelled settings load is ignored; no ads are requested.
     */
    @Override
    public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
    }

    @Override
    public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
        // Requires the loadable to be a StreamAdSettingsLoadable, which is what both non-test
        // constructors supply.
        final StreamAdSettingsLoadable streamAdSettingsLoadable = (StreamAdSettingsLoadable) loadable;
        final StreamAdSettings streamAdSettings = streamAdSettingsLoadable.getSettings();
        // When no settings came back, the source keeps its current settings, but ads are still
        // requested.
        if (streamAdSettings != null) {
            adSource.setSettings(streamAdSettings.poolSettings, streamAdSettings.placementSettings);
        }
        // updateDispatcher is passed as the availability listener, so newly loaded ads arrive in
        // onAdsAvailable.
        adSource.loadAd(adEventCallback, updateDispatcher);
    }

    @Override
    public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException e) {
        // AdLoadException is logged by message only; any other IOException also logs its stack
        // trace. Either way the callback, if set, receives ERROR.
        if (e instanceof AdLoadException) {
            Logger.error(e.getMessage());
        } else {
            Logger.error(e.getMessage(), e);
        }
        if (null != adEventCallback) {
            adEventCallback.onAdFailed(ResponseStatus.ERROR);
        }
    }

    /**
     * Listens to three sources: host data changes, ad availability and visible-range changes. Each
     * path re-places ads for the current visible range.
     */
    private class AdDataObserver extends RecyclerView.AdapterDataObserver implements
            StreamAdSource.AvailabilityListener, VisibleRangeTracker.VisibleRangeListener {

        @Override
        public void onChanged() {
            // Host positions are not translated one by one: after recounting and re-placing, the
            // whole list is refreshed, because an insert or remove shifts every ad position after
            // it.
            placedAds.updateItemCount(wrappedAdapter.getItemCount());
            placedAds.updateVisibleRange(viewPositionTracker.getVisibleRange());
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Item count is unchanged by an in-place change, so only placement is redone.
            placedAds.updateVisibleRange(viewPositionTracker.getVisibleRange());
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            placedAds.updateItemCount(wrappedAdapter.getItemCount());
            placedAds.updateVisibleRange(viewPositionTracker.getVisibleRange());
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            placedAds.updateItemCount(wrappedAdapter.getItemCount());
            placedAds.updateVisibleRange(viewPositionTracker.getVisibleRange());
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            placedAds.updateVisibleRange(viewPositionTracker.getVisibleRange());
            notifyDataSetChanged();
        }

        @Override
        public void onAdsAvailable() {
            // Before the tracker has a visible range nothing is placed here; placement then waits
            // for onVisibleRangeChanged.
            if (viewPositionTracker.hasVisibleRange()) {
                postAdPlacement(viewPositionTracker.getVisibleRange());
            }
        }

        @Override
        public void onVisibleRangeChanged(@NonNull final VisibleRange visibleRange) {
            postAdPlacement(visibleRange);
        }

        private void postAdPlacement(final VisibleRange visibleRange) {
            // Deferred to the main looper, so the diff and its notify calls run after the current
            // callback returns.
            UI_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // Diffs are applied in list order, each notifying this adapter of its own
                    // insert or change.
                    final List<DiffOperation> operations = placedAds.updateVisibleRange(visibleRange);
                    for (DiffOperation diffOperation : operations) {
                        diffOperation.apply(RecyclerAdAdapter.this);
                    }
                }
            });
        }
    }

    /**
     * Adapter, a non-empty ad unit id and an ad view builder are required by build; attributes and
     * event callback are optional.
     */
    @Keep
    public static class Builder {

        @Nullable
        private RecyclerView.Adapter adapter;
        @Nullable
        private String adUnitId;
        @Nullable
        private NativeAdView.Builder adViewBuilder;
        @Nullable
        private NativeAdView.Attributes adViewAttributes;
        @Nullable
        private AdEventCallback eventCallback;

        @NonNull
        public Builder setAdapter(@Nullable RecyclerView.Adapter adapter) {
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

        /**
         * Sets the attributes as well, replacing any earlier value, even with null.
         */
        @NonNull
        public Builder setAdViewBuilder(@NonNull NativeAdView.Builder adViewBuilder, @Nullable NativeAdView.Attributes adViewAttributes) {
            this.adViewBuilder = adViewBuilder;
            this.adViewAttributes = adViewAttributes;
            return this;
        }

        @NonNull
        public Builder setEventCallback(@Nullable AdEventCallback eventCallback) {
            this.eventCallback = eventCallback;
            return this;
        }

        @NonNull
        public RecyclerAdAdapter build(@NonNull Context context) {
            // Each required field fails with IllegalArgumentException naming the missing field.
            if (adapter == null) {
                throw new IllegalArgumentException("adapter");
            }
            if (TextUtils.isEmpty(adUnitId)) {
                throw new IllegalArgumentException("adUnitId");
            }
            if (adViewBuilder == null) {
                throw new IllegalArgumentException("adViewBuilder");
            }

            BannerConfig bannerConfig = new BannerConfig(adUnitId, BannerType.NATIVE);
            return new RecyclerAdAdapter(context, adapter, bannerConfig, adViewBuilder, adViewAttributes, eventCallback);
        }
    }

    /**
     * Sends dump lines to logcat at debug level under the tag "Dump".
     */
    private static class LogPrinter implements Printer {
        @Override
        public void println(String x) {
            Log.d("Dump", x);
        }
    }

    @VisibleForTesting
    static class AdViewHolder extends RecyclerView.ViewHolder {
        @VisibleForTesting
        AdViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
