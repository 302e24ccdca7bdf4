/*
 * One player shared by the whole process, built lazily from the application context. getPlayer
 * creates a single JavaScript-enabled WebView on first use and wraps it in an Ad whose view is
 * that WebView. loadVideo loads a page into it, and play, pause, seekTo and setVolume run short
 * scripts against the page's first video element. Every state change except the one in release
 * goes through setState, which stores the state and tells the registered VideoActivity, if there
 * is one. After release, the next getPlayer call builds a new WebView.
 */
package zen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yandex.zenkit.webBrowser.VideoActivity;

/**
 * The full-screen video player: one web view playing a video page, driven through the page's
 * video element, telling the registered video screen of each state.
 */
public class PlayerController {
    private static PlayerController instance;

    private final Context context;
    private WebView webView;
    private VideoActivity screen;
    public PlayerState state = PlayerState.NOT_INITIED;
    /**
     * A value of -1 means no seek is pending, and reset sets it back to -1.
     */
    public int pendingSeekPosition = -1;
    public final ImageLoader logoLoader = new ImageLoader();
    public final ImageLoader photoLoader = logoLoader;

    private PlayerController(Context context) {
        // Keeping the application context means the singleton does not hold on to the activity
        // that first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * Because the method is synchronized, concurrent first calls still create only one instance;
     * the context argument matters only on that first call.
     */
    public static synchronized PlayerController getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerController(context);
        }
        return instance;
    }

    /** The player as the screen shows it: an Ad whose view is the web view. */
    @SuppressLint("SetJavaScriptEnabled")
    public Ad getPlayer(VideoActivity activity) {
        if (webView == null) {
            webView = new WebView(context);
            webView.getSettings().setJavaScriptEnabled(true);
            // Lets the page's video start without a user tap, which the script-driven play()
            // relies on.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Every finished page load sets the state to CUED, including the loads started
                    // by later loadVideo calls.
                    setState(PlayerState.CUED);
                }
            });
        }
        final WebView view = webView;
        return new Ad() {
            @Override
            public View getView() {
                return view;
            }
        };
    }

    /** Loads the video: the player page when the item names one, else the video id as a URL. */
    public void loadVideo(String provider, String player, String videoId) {
        // Before getPlayer has built the WebView, or after release, this does nothing and the
        // state stays as it was.
        if (webView != null) {
            webView.loadUrl(player != null ? player : videoId);
            setState(PlayerState.BUFFERING);
        }
    }

    public void register(VideoActivity activity) {
        screen = activity;
    }

    public void unregister(VideoActivity activity) {
        // Only the screen that is currently registered can clear itself, so an old activity that
        // unregisters late cannot drop a newer one.
        if (screen == activity) {
            screen = null;
        }
    }

    public void attach(VideoActivity activity) {
        register(activity);
    }

    public void detach(VideoActivity activity) {
        unregister(activity);
    }

    /** Runs a stats action of the screen. */
    public void execute(Ad action) {
        action.performPlayClick();
    }

    public void play() {
        evaluate("play()");
        // The state is set at once, without waiting for the page to confirm that playback started.
        setState(PlayerState.PLAYING);
    }

    public void pause() {
        evaluate("pause()");
        setState(PlayerState.PAUSED);
    }

    public void seekTo(int millis) {
        // Milliseconds are converted to the seconds that currentTime uses: 90500 gives
        // currentTime=90.5.
        evaluate("currentTime=" + millis / 1000f);
    }

    public void setVolume(int percent) {
        // Percent is converted to the 0 to 1 volume scale: 50 gives volume=0.5.
        evaluate("volume=" + percent / 100f);
    }

    public void reset() {
        pendingSeekPosition = -1;
        setState(PlayerState.NOT_STATRED);
    }

    public void release() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        // The state is assigned directly rather than through setState, so the registered screen is
        // not told of it.
        state = PlayerState.NOT_INITIED;
    }

    private void evaluate(String call) {
        if (webView != null) {
            // The guard makes the script do nothing when the page has no video element, and the
            // script's result is ignored.
            webView.evaluateJavascript("var v=document.querySelector('video');if(v){v." + call + ";}", null);
        }
    }

    private void setState(PlayerState newState) {
        state = newState;
        if (screen != null) {
            screen.onPlayerStateChanged(newState);
        }
    }
}
