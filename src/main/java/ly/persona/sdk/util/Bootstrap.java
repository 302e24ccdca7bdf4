/*
 * Manages the SDK's folder inside the app cache, which NativeCacheManager writes to. cacheDir
 * creates it on every call, and restore deletes files last modified more than a day ago; started
 * is volatile so other threads see start at once.
 */
package ly.persona.sdk.util;

import android.net.Uri;

import java.io.File;

import ly.persona.sdk.Personaly;

/**
 * The SDK's storage: prepare makes the cache folder, restore drops what is older than a day.
 */
public final class Bootstrap {

    /**
     * 24 hours × 60 minutes × 60 seconds × 1000 ms = 86,400,000 milliseconds.
     */
    private static final long MAX_AGE = 24 * 60 * 60 * 1000L;
    private static volatile boolean started;

    public static File cacheDir() {
        File dir = new File(Personaly.getContext().getCacheDir(), "personaly");
        // Calling mkdirs each time keeps the folder present even after the cache has been cleared.
        dir.mkdirs();
        return dir;
    }

    public static File videoFile(String videoId) {
        return new File(cacheDir(), "video_" + videoId);
    }

    public static void prepare() {
        cacheDir();
    }

    public static void restore() {
        File[] files = cacheDir().listFiles();
        long now = System.currentTimeMillis();
        for (int i = 0; files != null && i < files.length; i++) {
            if (now - files[i].lastModified() > MAX_AGE) {
                files[i].delete();
            }
        }
    }

    public static void start() {
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }

    public static Uri toVideoUri(String videoId) {
        return Uri.fromFile(videoFile(videoId));
    }
}
