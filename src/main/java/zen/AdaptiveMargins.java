/*
 * Made once for a context, with a margin of 4 dp in pixels; apply is meant to run after the texts
 * are set.
 */
package zen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Spaces an ad face's texts: a view with nothing to show gets no margin, the others a small one.
 */
public class AdaptiveMargins {
    private final int margin;

    public AdaptiveMargins(Context context) {
        // 4 dp converted to pixels and rounded: a density of 2.75 gives 11.
        margin = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    public void apply(View first, TextView second, Object third, Object fourth, TextView fifth) {
        // Entries that are not views, or whose layout params have no margins, are skipped, so null
        // entries may be passed.
        for (Object o : new Object[]{first, second, third, fourth, fifth}) {
            if (o instanceof View && ((View) o).getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                View v = (View) o;
                // Only a TextView with no text counts as empty; every other view gets the margin
                // and is shown.
                boolean empty = v instanceof TextView && ((TextView) v).getText().length() == 0;
                ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).topMargin = empty ? 0 : margin;
                v.setVisibility(empty ? View.GONE : View.VISIBLE);
            }
        }
    }
}
