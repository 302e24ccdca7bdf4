/*
 * A hook the loader applies to fetched bitmaps off the main thread; this base returns its input
 * unchanged.
 */
package zen;

import android.graphics.Bitmap;

/**
 * Changes a loaded bitmap before it is shown; this base leaves it as it is.
 */
public class ImageTransform {
    public Bitmap apply(Bitmap bitmap) {
        return bitmap;
    }
}
