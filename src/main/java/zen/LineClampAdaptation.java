/*
 * Before each measure, sets the view's maximum line count from the height it is offered; the end
 * ellipsis is set once, in the constructor.
 */
package zen;

import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Text is cut at as many whole lines as fit the view's height, ending in an ellipsis.
 */
public class LineClampAdaptation implements ViewDelegate {
    private final TextView view;

    public LineClampAdaptation(TextView view, AttributeSet attrs, int defStyle) {
        this.view = view;
        view.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void beforeMeasure(int widthSpec, int heightSpec) {
        // Skipped when the height is unspecified or the line height is not positive, so the
        // division is never by zero.
        if (View.MeasureSpec.getMode(heightSpec) != View.MeasureSpec.UNSPECIFIED && view.getLineHeight() > 0) {
            int height = View.MeasureSpec.getSize(heightSpec) - view.getPaddingTop() - view.getPaddingBottom();
            // With 300 offered, padding of 10 and 10, and 40 per line, 280 / 40 gives 7 lines;
            // less than one line still keeps 1.
            view.setMaxLines(Math.max(1, height / view.getLineHeight()));
        }
    }

    @Override
    public boolean afterMeasure() {
        return false;
    }

    @Override
    public void onTextChanged() {
    }
}
