/*
 * Keeps listeners in registration order, with no nulls or duplicates. Callers iterate the set to
 * notify each one, and a listener may be removed during notification because iteration reads a
 * snapshot.
 */
package zen;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A set of listeners of any kind, in order of registration. Iterating works on a snapshot, so a
 * listener may unregister itself while being told.
 */
public class FeedListenerSet implements Iterable<Object> {
    private final CopyOnWriteArrayList<Object> items = new CopyOnWriteArrayList<>();

    /**
     * Null is ignored, and a listener equal to one already present is not added again, so each is
     * told only once.
     */
    public void add(Object listener) {
        if (listener != null) {
            items.addIfAbsent(listener);
        }
    }

    public void remove(Object listener) {
        items.remove(listener);
    }

    public void register(Object listener) {
        add(listener);
    }

    public void unregister(Object listener) {
        remove(listener);
    }

    public boolean isNotEmpty() {
        return !items.isEmpty();
    }

    @Override
    public Iterator<Object> iterator() {
        return items.iterator();
    }
}
