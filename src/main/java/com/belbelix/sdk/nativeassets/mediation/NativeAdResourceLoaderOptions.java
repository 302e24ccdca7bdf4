/*
 * Immutable value object holding three flags that choose which native-ad assets (icon, main image,
 * ad-choice icon) get prefetched, with equality based on exactly those flags.
 */
package com.belbelix.sdk.nativeassets.mediation;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** A set of options that configures which assets on a native ad should be prefetched. */
@Keep
public class NativeAdResourceLoaderOptions {

    /**
     * Shared instance with every asset prefetched; all fields are final, so callers cannot alter
     * it.
     */
    @NonNull
    public static final NativeAdResourceLoaderOptions DEFAULT = new NativeAdResourceLoaderOptions(true, true, true);

    public final boolean prefetchIcon;

    public final boolean prefetchImage;

    public final boolean prefetchAdChoiceIcon;

    public NativeAdResourceLoaderOptions(boolean prefetchIcon, boolean prefetchImage, boolean prefetchAdChoiceIcon) {
        this.prefetchIcon = prefetchIcon;
        this.prefetchImage = prefetchImage;
        this.prefetchAdChoiceIcon = prefetchAdChoiceIcon;
    }

    @Override
    public int hashCode() {
        // Treats the flags as base-31 digits of 0 or 1: all true gives (1*31+1)*31+1 = 993, and
        // all false gives 0.
        int result = (prefetchIcon ? 1 : 0);
        result = 31 * result + (prefetchImage ? 1 : 0);
        result = 31 * result + (prefetchAdChoiceIcon ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o)
            return true;

        // Classes must match exactly, so a subclass instance never equals a base instance even
        // when the flags are the same.
        if (o == null || getClass() != o.getClass())
            return false;

        NativeAdResourceLoaderOptions that = (NativeAdResourceLoaderOptions) o;
        return (prefetchIcon == that.prefetchIcon) && (prefetchImage == that.prefetchImage) && (prefetchAdChoiceIcon == that.prefetchAdChoiceIcon);
    }
}
