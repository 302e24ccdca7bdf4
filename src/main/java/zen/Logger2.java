/*
 * Each get() call builds a new logger, and log() writes at debug level under "zen." plus the tag;
 * for example, tag "feed" logs as "zen.feed".
 */
package zen;

import android.util.Log;

/**
 * The kit's logger, one per tag.
 */
public class Logger2 {
    private final String tag;

    private Logger2(String tag) {
        this.tag = tag;
    }

    public static Logger2 get(String tag) {
        return new Logger2(tag);
    }

    public void log(String message) {
        Log.d("zen." + tag, message);
    }
}
