/*
 * Abstract base for API requests that carry ad-unit, ad-type, network and mediation-token data.
 * Callers fill the fields through chained with* setters, which return the concrete subclass via
 * self(). buildPayload then checks the required values and passes them to the subclass's
 * createPayload. The fields travel through a Parcel in a fixed order that the Parcel constructor
 * and writeToParcel share.
 */
package com.belbelix.sdk.network;

import android.os.Parcel;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.utils.ParcelUtils;

import java.util.Collections;
import java.util.Set;

/**
 * The self-referencing type parameter lets the inherited with* setters return the subclass type,
 * so a chain can still reach subclass methods.
 */
public abstract class BaseApiRequest<TRequest extends BaseApiRequest<TRequest, TPayload>, TPayload extends BaseApiRequest.Payload>
        extends Request {

    @Nullable
    public String adUnitId;

    @Nullable
    public Set<String> availableAdapters;

    @Nullable
    public AdType adType;

    @Nullable
    public String adNetworkId;

    @Nullable
    public String mediationToken;

    BaseApiRequest() {
    }

    /**
     * Reads in the exact order writeToParcel writes: adUnitId, availableAdapters, adType (as its
     * name), adNetworkId, mediationToken; reordering either side shifts every later field.
     */
    BaseApiRequest(@NonNull Parcel in) {
        this.adUnitId = ParcelUtils.readString(in);
        this.availableAdapters = ParcelUtils.readStringSet(in);
        this.adType = AdType.parse(ParcelUtils.readString(in));
        this.adNetworkId = ParcelUtils.readString(in);
        this.mediationToken = ParcelUtils.readString(in);
    }

    @NonNull
    public TRequest withAdUnitId(@Nullable String value) {
        this.adUnitId = value;
        return self();
    }

    @NonNull
    public TRequest withAvailableAdapters(@NonNull Set<String> set) {
        this.availableAdapters = set;
        return self();
    }

    public @NonNull
    TRequest withBannerType(@Nullable AdType value) {
        this.adType = value;
        return self();
    }

    @NonNull
    public TRequest withAdNetworkId(@Nullable String value) {
        this.adNetworkId = value;
        return self();
    }

    @NonNull
    public TRequest withMediationToken(@Nullable String value) {
        this.mediationToken = value;
        return self();
    }


    /**
     * Subclasses return this, typed as TRequest, which is what every with* setter hands back.
     */
    @NonNull
    abstract TRequest self();

    /**
     * Returns null with a logged warning on the first missing required field, checked in the order
     * adUnitId, adType, mediationToken, adNetworkId; e.g. an empty adUnitId together with a null
     * adType logs only the adUnitId warning.
     */
    @Nullable
    TPayload buildPayload() {

        if (TextUtils.isEmpty(adUnitId)) {
            Logger.warn("BaseApiRequest | [adUnitId] is empty");
            return null;
        }
        if (adType == null) {
            Logger.warn("BaseApiRequest | [adType] is empty");
            return null;
        }


        if (TextUtils.isEmpty(mediationToken)) {
            Logger.warn("BaseApiRequest | [mediationToken] is empty");
            return null;
        }
        if (TextUtils.isEmpty(adNetworkId)) {
            Logger.warn("BaseApiRequest | [adNetworkId] is empty");
            return null;
        }

        // A null adapter set is replaced on the request itself, so later writeToParcel calls also
        // write the empty set.
        if (this.availableAdapters == null) {
            availableAdapters = Collections.emptySet();
        }

        return createPayload(adUnitId, availableAdapters, adType, mediationToken, adNetworkId);
    }

    /**
     * Subclasses must call super so these five fields get written; any fields they add must be
     * written and read back in the same relative order.
     */
    @Override
    @CallSuper
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelUtils.writeString(dest, adUnitId);
        ParcelUtils.writeStringSet(dest, availableAdapters);
        ParcelUtils.writeString(dest, adType == null ? null : adType.name());
        ParcelUtils.writeString(dest, adNetworkId);
        ParcelUtils.writeString(dest, mediationToken);
    }

    /**
     * Receives only values that passed the checks in buildPayload, with the adapter set never
     * null; the subclass may still return null.
     */
    @Nullable
    protected abstract TPayload createPayload(@NonNull String adUnitId,
                                              @NonNull Set<String> availableAdapters,
                                              @NonNull AdType adType,
                                              @NonNull String mediationToken,
                                              @NonNull String adNetworkId);

    /**
     * Snapshot of the validated request values; the constructor takes mediationToken before
     * adNetworkId, the same order createPayload uses.
     */
    static abstract class Payload {

        @NonNull
        final String adUnitId;

        @NonNull
        final Set<String> availableAdapters;

        @NonNull
        final AdType adType;

        @NonNull
        final String mediationToken;

        @NonNull
        final String adNetworkId;

        Payload(@NonNull String adUnitId,
                @NonNull Set<String> availableAdapters,
                @NonNull AdType adType,
                @NonNull String mediationToken,
                @NonNull String adNetworkId) {
            this.adUnitId = adUnitId;
            this.availableAdapters = availableAdapters;
            this.adType = adType;
            this.mediationToken = mediationToken;
            this.adNetworkId = adNetworkId;
        }
    }

}
