/*
 * Swaps an ImageView's picture for a bitmap with a crossfade, by layering the old drawable and the
 * new bitmap in a TransitionDrawable.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

public class CardUtils {
    private CardUtils() {
    }

    public static void setBitmap(Context context, Bitmap bmp, ImageView view) {
        // Uses a 200 ms crossfade.
        setBitmap(context, bmp, view, 200);
    }

    public static void setBitmap(Context context, Bitmap bmp, ImageView view, int duration) {
        Drawable oldImage = view.getDrawable();
        // An empty ImageView fades from a blank ColorDrawable, so the transition always has two
        // layers.
        if (oldImage == null) {
            oldImage = new ColorDrawable();
        }
        Drawable[] layers = new Drawable[2];
        layers[0] = oldImage;
        layers[1] = new BitmapDrawable(context.getResources(), bmp);
        TransitionDrawable crossfader = new TransitionDrawable(layers);
        view.setImageDrawable(crossfader);
        crossfader.startTransition(duration);
    }
}
