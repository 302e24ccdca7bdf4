/*
 * After each measure, while the text's layout has more lines than maxLines, shrinks the text to
 * 90% of its current size, and stops once the size is at or below 67% of the size read at
 * construction. onTextChanged restores that base size.
 */
package zen;

import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text that does not fit its lines is shrunk, a tenth at a time down to two thirds of its size.
 */
public class ScaleTextAdaptation implements ViewDelegate {
    private final TextView view;
    private final float baseSize;

    public ScaleTextAdaptation(TextView view, AttributeSet attrs, int defStyle) {
        this.view = view;
        this.baseSize = view.getTextSize();
    }

    @Override
    public void beforeMeasure(int widthSpec, int heightSpec) {
    }

    @Override
    public boolean afterMeasure() {
        Layout layout = view.getLayout();
        int max = view.getMaxLines();
        if (layout == null || max <= 0 || layout.getLineCount() <= max || view.getTextSize() <= baseSize * 0.67f) {
            return false;
        }
        // Example: with a base of 30 px the size goes 27, 24.3, 21.87 and then 19.68; since 19.68
        // is at or below 20.1, shrinking stops there.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * 0.9f);
        return true;
    }

    @Override
    public void onTextChanged() {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize);
    }
}
