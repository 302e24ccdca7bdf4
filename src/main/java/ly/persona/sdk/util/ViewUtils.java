/*
 * Wraps View.setBackground so callers can set a view's background drawable.
 */
package ly.persona.sdk.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewUtils {

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
