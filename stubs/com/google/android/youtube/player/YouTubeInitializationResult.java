/* Stand-in for the YouTube Android Player API (not served by Maven Central): only the members the news feed's VideoController calls. It plays nothing: initialize reports SERVICE_MISSING, as on a device without the YouTube app. */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    /**
     * The only value here; the real enum has many more.
     */
    SERVICE_MISSING
}
