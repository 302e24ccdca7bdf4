/*
 * Property adapter that lets animators read and write a CircleFadeView's paint alpha through
 * getPaintAlpha and setPaintAlpha; the caller supplies the type and the name.
 */
package zen;

import android.util.Property;

import com.yandex.zenkit.feed.CircleFadeView;

/**
 * The paint alpha of a CircleFadeView, for its animators.
 */
public class PaintAlphaProperty extends Property<CircleFadeView, Integer> {
    public PaintAlphaProperty(Class<Integer> type, String name) {
        super(type, name);
    }

    @Override
    public Integer get(CircleFadeView view) {
        return view.getPaintAlpha();
    }

    @Override
    public void set(CircleFadeView view, Integer value) {
        view.setPaintAlpha(value);
    }
}
