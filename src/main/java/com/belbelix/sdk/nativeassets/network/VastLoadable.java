/*
 * Worker-thread task that parses a VAST XML string, prepares a VastModel using media, icon and
 * companion pickers, and publishes it through getResult. If the chosen media is still marked as
 * loading, the model is rebuilt with a LOADED cache status pointing at the URL that media storage
 * reports for the media. cancelLoad only raises a volatile flag exposed through isLoadCanceled.
 */
package com.belbelix.sdk.nativeassets.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.belbelix.sdk.nativeassets.utils.MediaStorage;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.vast.domain.CacheStatus;
import com.belbelix.sdk.vast.domain.CompanionAdPicker;
import com.belbelix.sdk.vast.domain.IconPicker;
import com.belbelix.sdk.vast.domain.MediaPicker;
import com.belbelix.sdk.vast.domain.Vast;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;

import java.io.IOException;

/**
 * A {@link Loader.Loadable} which loads VAST xml.
 */
public class VastLoadable implements Loader.Loadable {

    @NonNull
    private final Context context;

    @NonNull
    private final MediaStorage mediaStorage;

    @NonNull
    private final String xml;

    /**
     * Volatile because load writes it on a worker thread while getResult may read it from another.
     * It stays null unless load finishes without throwing.
     */
    @Nullable
    private volatile VastModel result;

    private volatile boolean canceled;

    public VastLoadable(@NonNull Context context, @NonNull MediaStorage mediaStorage, @NonNull String xml) {
        this.context = context;
        this.mediaStorage = mediaStorage;
        this.xml = xml;
    }

    /**
     * @return VAST xml as {@link VastModel}. This method should be called after a successful load
     * {@link VastLoadable#load()} only, otherwise will return null.
     */
    @Nullable
    public VastModel getResult() {
        return result;
    }

    @Override
    public void cancelLoad() {
        canceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return canceled;
    }

    @WorkerThread
    @Override
    public void load() throws IOException, InterruptedException {
        final Vast vast = Vast.process(xml);
        // A failed parse surfaces as an IOException, and result is left unset.
        if (vast == null) throw new IOException("Failed to decode stream.");

        final VastModel model = VastModel.Processor.prepare(
                vast,
                new MediaPicker(context),
                new IconPicker(),
                new CompanionAdPicker(context)
        );

        // For example, if storage returns a path for the media URL, the media status becomes
        // LOADED with that path. A null answer, or media not marked IS_LOADING, keeps the prepared
        // model as is.
        final String cacheUrl = resolveCacheUrl(model);
        if (cacheUrl != null) {
            result = model.newBuilder()
                    .setVastMediaModel(new VastModel.Setter<VastMediaModel.Builder>() {
                        @Override
                        public VastMediaModel.Builder set(@NonNull VastMediaModel.Builder builder) {
                            return builder.setCacheStatus(new CacheStatus(CacheStatus.Status.LOADED, cacheUrl));
                        }
                    })
                    .build();
        } else {
            result = model;
        }
    }

    @Nullable
    private String resolveCacheUrl(@Nullable VastModel vastModel) {
        // Each condition guards one possibly missing level, the model and then its media model,
        // before the cache status is read.
        if (vastModel != null
                && vastModel.mediaModel != null
                && vastModel.mediaModel.cacheStatus.status == CacheStatus.Status.IS_LOADING) {

            return mediaStorage.getCacheUrl(vastModel.mediaModel.mediaUrl);
        }

        return null;
    }
}
