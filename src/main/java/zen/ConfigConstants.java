/*
 * Tagged debug logger. create wraps a tag, and log writes at debug level under "zen." plus that
 * tag, so the tag ads logs as zen.ads.
 */
package zen;

import android.util.Log;

/**
 * The ad and card classes' logger, one per tag.
 */
public class ConfigConstants {
    private final String tag;

    private ConfigConstants(String tag) {
        this.tag = tag;
    }

    public static ConfigConstants create(String tag) {
        return new ConfigConstants(tag);
    }

    public void log(String message) {
        Log.d("zen." + tag, message);
    }
}
