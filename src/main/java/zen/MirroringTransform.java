/*
 * MirrorTransform that reads the layout direction once, at construction; in a right-to-left
 * configuration it returns the input bitmap itself, and otherwise it mirrors it.
 */
package zen;

import android.content.res.Resources;

/**
 * The mirroring a content card's style asks for; mirrors only where the layout reads left to right.
 */
public class MirroringTransform extends MirrorTransform {
    private final boolean rtl;

    public MirroringTransform(Resources resources) {
        rtl = resources.getConfiguration().getLayoutDirection() == android.view.View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public android.graphics.Bitmap apply(android.graphics.Bitmap bitmap) {
        return rtl ? bitmap : super.apply(bitmap);
    }
}
