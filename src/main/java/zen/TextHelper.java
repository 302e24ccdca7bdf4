/*
 * Static helpers that set text, visibility, colours, images and sizes on views that may be absent.
 * Each setter does nothing for a null view, so callers can bind every card layout with the same
 * calls. findParentById instead walks up the parent chain and needs a non-null view.
 */
package zen;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Null-safe setters for the cards' views: a view a layout lacks is simply skipped.
 */
public final class TextHelper {
    private TextHelper() {}

    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /** Shows the text, or hides the view when there is none. */
    public static void setTextOrHide(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
            // Null and empty text both count as none: the view becomes GONE and frees its space,
            // and any non-empty text makes it VISIBLE again.
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setTextColor(TextView view, int color) {
        if (view != null) {
            view.setTextColor(color);
        }
    }

    public static void setColorFilter(ImageView view, int color) {
        if (view != null) {
            // SRC_ATOP tints only the image's drawn pixels and leaves its transparent areas clear.
            view.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /** A text view takes the colour as its text colour, an image view as its tint. */
    public static void setColor(View view, int color) {
        // instanceof is false for null, so a null view falls through both branches, and views of
        // other types ignore the colour.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            setColorFilter((ImageView) view, color);
        }
    }

    public static void setBackground(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public static void setImage(ImageView view, Bitmap bitmap) {
        if (view != null) {
            view.setImageBitmap(bitmap);
        }
    }

    public static void setMaxLines(TextView view, int lines) {
        if (view != null) {
            view.setMaxLines(lines);
        }
    }

    public static void setTextSize(TextView view, float px) {
        if (view != null) {
            // The size is set in raw pixels rather than scaled units, so a value read back through
            // getTextSize can be set again unchanged.
            view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, px);
        }
    }

    /** The nearest ancestor frame with the id, or null. */
    public static FrameLayout findParentById(View view, int id) {
        // The walk starts at the parent, so the view itself is never returned, and it stops at the
        // first parent that is not a View.
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            // An ancestor with a matching id that is not a FrameLayout does not end the search;
            // the walk continues upward.
            if (((View) p).getId() == id && p instanceof FrameLayout) {
                return (FrameLayout) p;
            }
        }
        return null;
    }
}
