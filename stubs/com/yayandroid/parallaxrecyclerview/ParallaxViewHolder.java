/*
 * Stand-in for the ParallaxRecyclerView library's holder (not served): finds its image by
 * getParallaxImageId() and moves it with the row's place in the list.
 */
package com.yayandroid.parallaxrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ParallaxViewHolder extends RecyclerView.ViewHolder {

    private final ParallaxImageView backgroundImage;

    public ParallaxViewHolder(View itemView) {
        super(itemView);
        backgroundImage = (ParallaxImageView) itemView.findViewById(getParallaxImageId());
    }

    public abstract int getParallaxImageId();

    public ParallaxImageView getBackgroundImage() {
        return backgroundImage;
    }

    void animateImage() {
        View parent = (View) itemView.getParent();
        if (backgroundImage != null && parent != null && parent.getHeight() > 0) {
            float place = (itemView.getTop() + itemView.getHeight() / 2f) / parent.getHeight() - 0.5f;
            backgroundImage.setTranslationY(-place * itemView.getHeight() * 0.2f);
        }
    }
}
