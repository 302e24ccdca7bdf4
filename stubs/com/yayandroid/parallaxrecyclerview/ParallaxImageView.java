/* Stand-in for the ParallaxRecyclerView library's image (not served); reuse() resets its shift. */
package com.yayandroid.parallaxrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ParallaxImageView extends ImageView {

    public ParallaxImageView(Context context) {
        super(context);
    }

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reuse() {
        setTranslationY(0);
    }
}
