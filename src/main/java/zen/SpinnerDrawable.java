/*
 * A LoadingDrawable over the given drawable, adding no behaviour of its own.
 */
package zen;

import android.graphics.drawable.Drawable;

/**
 * The video screen's busy sign, drawn as the web video card's.
 */
public class SpinnerDrawable extends LoadingDrawable {
    public SpinnerDrawable(Drawable drawable) {
        super(drawable);
    }
}
