/*
 * Stateless static helpers: two of them unwrap a context, one toward its Activity and one past the
 * feed's theme wrapper, and one sets a TextView's font. getActivity and unwrapContext simply
 * forward to the first two helpers.
 */
package zen;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * View helpers of the feed: the activity a view lives in, the context to theme, the text font.
 */
public final class ViewUtils {
    private ViewUtils() {}

    /** The activity whose window holds the view, or null. */
    public static Activity findActivity(View view) {
        Context c = view.getContext();
        // Walks down the chain of ContextWrapper bases, and the first Activity found wins. A chain
        // that ends without one, for example at the application's base context, gives null.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    public static Activity getActivity(View view) {
        return findActivity(view);
    }

    /** The context under a feed theme, so that a view re-themes its own context and not a wrapper. */
    public static Context resolveContext(Context context) {
        // Strips exactly one layer, and only when the context itself is a ZenThemedContext. A
        // ZenThemedContext wrapped inside another wrapper comes back unchanged.
        return context instanceof ZenThemedContext ? ((ZenThemedContext) context).getBaseContext() : context;
    }

    public static Context unwrapContext(Context context) {
        return resolveContext(context);
    }

    /** The feed's text font: the system sans-serif, in the view's own weight. */
    public static void applyFont(TextView view, AttributeSet attrs, int defStyle) {
        Typeface current = view.getTypeface();
        // Only the style bits carry over. For example, a bold face becomes sans-serif bold, and a
        // view with no typeface yet gets plain sans-serif. attrs and defStyle are not read.
        view.setTypeface(Typeface.create(Typeface.SANS_SERIF, current == null ? Typeface.NORMAL : current.getStyle()));
    }

    /**
     * init and initTheme have empty bodies.
     */
    public static void init() {
    }

    public static void initTheme() {
    }
}
