/*
 * Flips a bitmap left to right by drawing it through a scale matrix of (-1, 1), giving a new
 * bitmap of the same width and height with filtering on.
 */
package zen;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Mirrors a bitmap left to right (cards styled to show their photo mirrored).
 */
public class MirrorTransform extends ImageTransform {
    @Override
    public Bitmap apply(Bitmap bitmap) {
        Matrix m = new Matrix();
        m.preScale(-1f, 1f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }
}
