/*
 * Immutable native ad model that pairs core native ad data with an optional VAST tag holding raw
 * XML and its parsed VastModel. Both types are made through mutable builders, and newBuilder on an
 * instance seeds a builder from it, so edits produce new objects instead of changing existing
 * ones. When AdData is built, the VAST XML carried by the core data is copied into the VAST tag
 * builder. The tag comes out null when it has neither a model nor non-empty XML.
 */
package com.belbelix.sdk.nativeassets.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;

public class AdData {

    @NonNull
    public final NativeAdData.AdData coreAdData;

    @Nullable
    public final VastTag vastTag;

    private AdData(@NonNull NativeAdData.AdData coreAdData, @Nullable VastTag vastTag) {
        this.coreAdData = coreAdData;
        this.vastTag = vastTag;
    }

    @Nullable
    public VastMediaModel getMediaModel() {
        VastModel model = getVastModel();
        return model != null ? model.mediaModel : null;
    }

    @Deprecated
    @Nullable
    public VastModel getVastModel() {
        return vastTag != null ? vastTag.vast : null;
    }

    @NonNull
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Nested tag type implementing the package-level VastTag interface of the same simple name;
     * inside this file the plain name VastTag means this nested class.
     */
    public static class VastTag implements com.belbelix.sdk.nativeassets.model.VastTag {

        @Nullable
        public final String xml;

        @Nullable
        public final VastModel vast;

        private VastTag(@Nullable String xml, @Nullable VastModel vast) {
            this.xml = xml;
            this.vast = vast;
        }

        @NonNull
        public Builder newBuilder() {
            return new Builder(this);
        }

        @Override
        @Nullable
        public String getXml() {
            return xml;
        }

        public static class Builder {

            @Nullable
            private String xml;

            @Nullable
            private VastModel.Builder vast;

            public Builder() {
            }

            public Builder(@NonNull VastTag origin) {
                this.xml = origin.xml;
                // Turns the stored model back into a builder, so later setVast(setter) calls edit
                // a copy and not the origin's model.
                this.vast = origin.vast == null ? null : origin.vast.newBuilder();
            }

            @NonNull
            public Builder setXml(@Nullable String xml) {
                this.xml = xml;
                return this;
            }

            @NonNull
            public Builder setVast(@Nullable VastModel vast) {
                this.vast = vast == null ? null : vast.newBuilder();
                return this;
            }

            @NonNull
            public Builder setVast(@NonNull VastModel.Setter<VastModel.Builder> setter) {
                // Creates an empty model builder on first use so the setter always gets a non-null
                // builder; whatever the setter returns replaces the stored builder.
                if (vast == null) vast = new VastModel.Builder();
                vast = setter.set(vast);
                return this;
            }

            @Nullable
            public VastTag build() {
                // Null only when there is no model builder and the XML is null or empty. For
                // example, setXml("") alone gives null, while XML "<VAST/>" with setVast(null)
                // gives a tag whose vast field is null.
                return vast == null && TextUtils.isEmpty(xml) ? null : new VastTag(xml, vast == null ? null : vast.build());
            }
        }
    }

    public static class Builder {

        @NonNull
        private final NativeAdData.AdData.Builder coreBuilder;

        /**
         * Not final because setVastTag replaces it with whatever the setter returns.
         */
        @NonNull
        private VastTag.Builder vastTagBuilder;

        public Builder() {
            this.coreBuilder = new NativeAdData.AdData.Builder();
            this.vastTagBuilder = new VastTag.Builder();
        }

        /**
         * Copying an AdData whose tag was null starts from an empty tag builder, so build() gives
         * a null tag again unless something is set.
         */
        public Builder(@NonNull AdData origin) {
            this.coreBuilder = origin.coreAdData.newBuilder();
            this.vastTagBuilder = origin.vastTag == null
                    ? new VastTag.Builder()
                    : origin.vastTag.newBuilder();
        }

        /**
         * Starts from core data alone; any VAST XML inside it is still picked up when build()
         * runs.
         */
        public Builder(@NonNull NativeAdData.AdData origin) {
            this.coreBuilder = origin.newBuilder();
            this.vastTagBuilder = new VastTag.Builder();
        }

        @NonNull
        public Builder setImage(@NonNull NativeAdData.Setter<NativeAdData.AdData.Image.Builder> setter) {
            coreBuilder.setImage(setter);
            return this;
        }

        @NonNull
        public Builder setIcon(@NonNull NativeAdData.Setter<NativeAdData.AdData.Image.Builder> setter) {
            coreBuilder.setIcon(setter);
            return this;
        }

        @NonNull
        public Builder setVastTag(@NonNull NativeAdData.Setter<VastTag.Builder> setter) {
            // The setter receives the current tag builder, and its return value becomes the new
            // one.
            vastTagBuilder = setter.set(vastTagBuilder);
            return this;
        }

        @NonNull
        public Builder setText(@Nullable String text) {
            coreBuilder.setText(text);
            return this;
        }

        @NonNull
        public Builder setTitle(@Nullable String title) {
            coreBuilder.setTitle(title);
            return this;
        }

        @NonNull
        public Builder setCallToAction(@Nullable String callToAction) {
            coreBuilder.setCallToAction(callToAction);
            return this;
        }

        @NonNull
        public Builder setStarRating(@NonNull NativeAdData.Setter<NativeAdData.AdData.Rating.Builder> setter) {
            coreBuilder.setStarRating(setter);
            return this;
        }

        @NonNull
        public Builder setAdChoice(@Nullable NativeAdData.AdData.AdChoice.Builder adChoice) {
            coreBuilder.setAdChoice(adChoice);
            return this;
        }

        @NonNull
        public Builder setAdChoice(@NonNull NativeAdData.Setter<NativeAdData.AdData.AdChoice.Builder> setter) {
            coreBuilder.setAdChoice(setter);
            return this;
        }

        @NonNull
        public AdData build() {
            final NativeAdData.AdData coreAdData = coreBuilder.build();
            // When the core data has a VAST tag, its xml, even if null, replaces any XML set
            // through setVastTag. The write goes into this builder, so it also holds for later
            // build() calls.
            if(coreAdData.vastTag != null) vastTagBuilder.setXml(coreAdData.vastTag.xml);
            // The tag passed here may be null, following the rule in VastTag.Builder.build.
            return new AdData(coreAdData, vastTagBuilder.build());
        }
    }
}
