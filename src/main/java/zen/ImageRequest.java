/*
 * The loader writes the url field and calls setBitmap, while views add Ad callbacks and read
 * getBitmap.
 */
package zen;

import android.graphics.Bitmap;

/**
 * Holds one image a view waits for: the bitmap once loaded, and the callbacks told when it
 * arrives. The flag says whether the loader may keep the bitmap in its cache.
 */
public class ImageRequest {
    final boolean cacheable;
    private final FeedListenerSet listeners = new FeedListenerSet();
    private Bitmap bitmap;
    /**
     * The URL of the load this request waits for; the loader drops any result whose URL no longer
     * matches.
     */
    String url;

    public ImageRequest() {
        this(true);
    }

    public ImageRequest(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Stores the loaded bitmap and tells every callback. */
    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Each listener is cast to Ad, so only Ad callbacks may be added; the set ignores nulls
        // and repeats.
        for (Object l : listeners) {
            ((Ad) l).onImageLoaded(this, bitmap);
        }
    }

    public void addListener(Ad listener) {
        listeners.add(listener);
    }

    public void removeListener(Ad listener) {
        listeners.remove(listener);
    }

    /**
     * Works the same as addListener, so a second callback is added rather than replacing the
     * first.
     */
    public void setCallback(Ad listener) {
        listeners.add(listener);
    }

    public void removeCallback(Ad listener) {
        listeners.remove(listener);
    }

    /** Forgets the image, keeping the callbacks. */
    public void reset() {
        bitmap = null;
        url = null;
    }

    public void clear() {
        reset();
    }

    public void release() {
        // Removing inside the loop works because the loop walks a snapshot.
        reset();
        for (Object l : listeners) {
            listeners.remove(l);
        }
    }
}
