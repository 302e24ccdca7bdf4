/*
 * Pairs a view with a colour key and a bit set of targets. apply looks the colour up in Theme and
 * paints it onto the parts the flags name, using ActionBar's own setters for a bar and the
 * background and text colour for any other View. Only the view, flags and key are kept from the
 * constructor.
 */
package org.telegram.ui.ActionBar;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/** Which colour key paints which part of a view; applied when a screen shows and when the theme changes. */
public class ThemeDescription {

    /**
     * These are bit values that combine with |. For example, FLAG_BACKGROUND | FLAG_AB_ITEMSCOLOR
     * is 9 and paints both in one apply.
     */
    public static final int FLAG_BACKGROUND = 1;
    public static final int FLAG_TEXTCOLOR = 4;
    public static final int FLAG_AB_ITEMSCOLOR = 8;
    public static final int FLAG_AB_TITLECOLOR = 16;
    public static final int FLAG_AB_SELECTORCOLOR = 32;

    private final Object view;
    private final int flags;
    private final String key;

    public ThemeDescription(Object view, int flags, Class[] classes, Paint[] paint, Drawable[] drawables, Object delegate, String key) {
        this.view = view;
        this.flags = flags;
        this.key = key;
    }

    public void apply() {
        int color = Theme.getColor(key);
        // This is tested before the View branch, and the else-if means an ActionBar never reaches
        // the generic background and text handling.
        if (view instanceof ActionBar) {
            ActionBar actionBar = (ActionBar) view;
            if ((flags & FLAG_BACKGROUND) != 0) {
                actionBar.setBackgroundColor(color);
            }
            if ((flags & FLAG_AB_ITEMSCOLOR) != 0) {
                actionBar.setItemsColor(color);
            }
            if ((flags & FLAG_AB_TITLECOLOR) != 0) {
                actionBar.setTitleColor(color);
            }
        } else if (view instanceof View) {
            if ((flags & FLAG_BACKGROUND) != 0) {
                ((View) view).setBackgroundColor(color);
            }
            // The text flag is ignored on views that are not TextViews, and a null view matches
            // neither branch, so nothing happens.
            if ((flags & FLAG_TEXTCOLOR) != 0 && view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            }
        }
    }
}
