/*
 * Builds ad requests: placementId is fixed when the builder is made, count starts at 1 and
 * fillStrategy at AVAILABLE, and build copies every field into a new AdRequest2. The class also
 * holds static helpers the kit uses elsewhere. These cover empty and blank checks, theme attribute
 * and colour lookup, the default display, HSV colour tests, event logging, and removing matching
 * requests from an iterator.
 */
package zen;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.yandex.zenkit.Zen;

import java.util.Iterator;

/**
 * Builds an ad request for a placement; also the kit's small shared helpers (text checks, theme
 * attributes, colour tests, events).
 */
public class AdRequestBuilder {
    private static final Logger2 events = Logger2.get("events");

    final String placementId;
    public Bundle bundle;
    public int count = 1;
    public FillStrategy fillStrategy = FillStrategy.AVAILABLE;
    Object extra;
    Object adRef;

    AdRequestBuilder(String placementId) {
        this.placementId = placementId;
    }

    public AdRequest2 build() {
        return new AdRequest2(this);
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isBlank(Object s) {
        // Unlike isEmpty, text of only whitespace counts, and any object is checked by its
        // toString: "  " is blank but not empty.
        return s == null || s.toString().trim().isEmpty();
    }

    /** A theme attribute's value in the context's theme. */
    public static TypedValue resolveAttribute(Context context, int attr) {
        TypedValue value = new TypedValue();
        // The true flag follows references, so an attribute that points to a resource yields the
        // final value.
        context.getTheme().resolveAttribute(attr, value, true);
        return value;
    }

    public static int resolveColor(Context context, int attr) {
        // data is read without checking the value's type, so the attribute must resolve to a
        // colour.
        return resolveAttribute(context, attr).data;
    }

    public static Display defaultDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /** An HSV colour with (almost) no hue: very dark, or very pale. */
    public static boolean isAchromatic(float[] hsv) {
        // Index 1 is saturation and index 2 is value: saturation 0.03 with value 0.9 counts, and
        // so does any colour with value under 0.1.
        return hsv[2] < 0.1f || hsv[1] < 0.05f;
    }

    public static boolean isLowSaturation(float[] hsv) {
        // Looser than isAchromatic on saturation and ignores value: saturation 0.15 with value 0.9
        // passes here but not there.
        return hsv[1] < 0.2f;
    }

    /** Reports a feed event (opened, welcome shown...). */
    public static void trackEvent(String event) {
        events.log(event);
    }

    /** Removes the iterator's items the matcher accepts. */
    public static void removeMatching(Iterator<?> it, RequestMatcher matcher) {
        while (it.hasNext()) {
            // Every item is cast to AdRequest2, so the iterator must hold only requests, or a
            // ClassCastException ends the loop.
            if (matcher.matches((AdRequest2) it.next())) {
                it.remove();
            }
        }
    }

    /** The config the debug info names. */
    public static ConfigInfo getConfig(Context context) {
        return new ConfigInfo();
    }

    public static final class ConfigInfo {
        public String getId() {
            // Null when the kit has no config yet.
            return Zen.getConfig() == null ? null : Zen.getConfig().getZenClid();
        }
    }
}
