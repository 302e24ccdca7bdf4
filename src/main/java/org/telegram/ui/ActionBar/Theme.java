/*
 * Resolves a colour key to an ARGB int. The action bar background follows the theme colour held by
 * ApplicationLoader; every other key comes from a fixed table filled once in the static block.
 * getThemedDrawable uses the same lookup to tint a drawable, so screens and ThemeDescription get
 * the same colour for one key.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import org.telegram.messenger.ApplicationLoader;

import java.util.HashMap;

/** The colours of the app by key; the action bar takes the theme colour chosen in ThemeActivity. */
public class Theme {

    public static final String key_actionBarDefault = "actionBarDefault";
    public static final String key_actionBarDefaultTitle = "actionBarDefaultTitle";
    public static final String key_actionBarDefaultIcon = "actionBarDefaultIcon";
    public static final String key_actionBarDefaultSelector = "actionBarDefaultSelector";
    public static final String key_windowBackgroundWhite = "windowBackgroundWhite";
    public static final String key_windowBackgroundWhiteBlackText = "windowBackgroundWhiteBlackText";

    /**
     * Has no entry for key_actionBarDefault, because getColor answers that key before looking
     * here.
     */
    private static final HashMap<String, Integer> defaultColors = new HashMap<>();

    static {
        defaultColors.put(key_actionBarDefaultTitle, 0xffffffff);
        defaultColors.put(key_actionBarDefaultIcon, 0xffffffff);
        defaultColors.put(key_actionBarDefaultSelector, 0xff406d94);
        defaultColors.put(key_windowBackgroundWhite, 0xffffffff);
        defaultColors.put(key_windowBackgroundWhiteBlackText, 0xff222222);
    }

    public static int getColor(String key) {
        if (key_actionBarDefault.equals(key)) {
            // Read on every call, so a changed theme colour shows up the next time colours are
            // applied.
            return ApplicationLoader.getInstance().getThemeColor();
        }
        Integer color = defaultColors.get(key);
        // An unknown or null key gets a fixed fallback colour instead of throwing.
        return color != null ? color : 0xffff0000;
    }

    /** The drawable res tinted with the colour of key. */
    public static Drawable getThemedDrawable(Context context, int resId, String key) {
        // mutate gives this drawable its own state, so the filter does not tint other drawables
        // loaded from the same resource.
        Drawable drawable = context.getResources().getDrawable(resId).mutate();
        // MULTIPLY scales each channel of the drawable by the colour. For example, a white pixel
        // becomes exactly the key's colour, while transparent areas stay transparent.
        drawable.setColorFilter(new PorterDuffColorFilter(getColor(key), PorterDuff.Mode.MULTIPLY));
        return drawable;
    }
}
