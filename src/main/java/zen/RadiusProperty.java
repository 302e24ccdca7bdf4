/*
 * Exposes CircleFadeView's radius as an Integer property, so animators can read it through
 * getRadius and write each frame through setRadius.
 */
package zen;

import android.util.Property;

import com.yandex.zenkit.feed.CircleFadeView;

/**
 * The radius of a CircleFadeView, for its animators.
 */
public class RadiusProperty extends Property<CircleFadeView, Integer> {
    public RadiusProperty(Class<Integer> type, String name) {
        super(type, name);
    }

    @Override
    public Integer get(CircleFadeView view) {
        return view.getRadius();
    }

    @Override
    public void set(CircleFadeView view, Integer value) {
        view.setRadius(value);
    }
}
