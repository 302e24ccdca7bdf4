/*
 * Lists the feed themes, each tying a style resource to two feature flags and an interface
 * version; both shown constants set both flags false and the version to 1.
 */
package com.yandex.zenkit.config;

import android.support.annotation.StyleRes;

import com.yandex.zenkit.R;

public enum ZenTheme {

    LIGHT(R.style.ZenTheme_Light, false, false, 1),
    DARK(R.style.ZenTheme, false, false, 1);

    ZenTheme(@StyleRes int resId, boolean compositeSimilarCard, boolean postProcessAds, int interfaceVersion) {
        this.resId = resId;
        this.compositeSimilarCard = compositeSimilarCard;
        this.postProcessAds = postProcessAds;
        this.interfaceVersion = interfaceVersion;
    }

    public final boolean compositeSimilarCard;
    public final boolean postProcessAds;
    public final int resId;
    public final int interfaceVersion;
}
