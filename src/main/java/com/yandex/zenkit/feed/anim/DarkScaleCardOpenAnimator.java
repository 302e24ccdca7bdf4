/*
 * A scale card-open animator that supplies its own fixed color drawable in place of the default
 * one.
 */
package com.yandex.zenkit.feed.anim;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;

public class DarkScaleCardOpenAnimator extends ScaleCardOpenAnimator {
    public DarkScaleCardOpenAnimator(CardView view) {
        super(view, new ColorDrawable(-16777216));
    }
}
