package zen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL off the main thread into the requests that wait for them, keeping recent
 * bitmaps in memory. A request cancelled or given another URL meanwhile drops the late result.
 */
public class ImageLoader {
    private static final ExecutorService pool = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** Starts loading the URL into the request; a cached bitmap is there at once. */
    public void load(final String url, final ImageRequest request, final Object transform) {
        request.url = url;
        if (url == null || !FeatureFlags.isImagesEnabled()) {
            return;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            request.setBitmap(cached);
            return;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(url).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    FeedController.logger.log("image " + url + ": " + e);
                }
                if (bitmap != null && transform instanceof ImageTransform) {
                    bitmap = ((ImageTransform) transform).apply(bitmap);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && url.equals(request.url)) {
                            if (request.cacheable) {
                                cache.put(url, result);
                            }
                            request.setBitmap(result);
                        }
                    }
                });
            }
        });
    }

    public void cancel(ImageRequest request) {
        request.url = null;
    }
}
