/*
 * Keeps one process-wide player, made by create from the application context. A card becomes the
 * active card by attaching or activating, and every state change goes through setState, which
 * stores the PlayerState and tells that card. The inner WebPlayer makes its WebView lazily, loads
 * a video URL into it, and drives the page's first video element with injected JavaScript. canPlay
 * refuses any URL recorded in videoErrors, and release destroys the view and resets the state.
 */
package zen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.yandex.zenkit.config.AutoPlayMode;
import com.yandex.zenkit.feed.views.WebVideoCardView;

import java.util.HashMap;

/**
 * The feed's one inline web video player: a web view that the active web video card shows, playing
 * the card's video URL; failed videos are remembered so they are not autoplayed again.
 */
public class VideoPlayer {
    /**
     * Shared by every caller of create and guarded by create's class-level lock.
     */
    private static VideoPlayer instance;

    public PlayerState state = PlayerState.NOT_INITIED;
    public boolean inited;
    public String currentVideo;
    public final HashMap<String, String> videoErrors = new HashMap<>();
    public final WebPlayer webPlayer = new WebPlayer();
    private final Context context;
    private WebVideoCardView activeCard;

    private VideoPlayer(Context context) {
        // Holding the application context keeps the shared player and its web view from holding on
        // to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The first call's context builds the player; later calls return that same player and ignore
     * their argument.
     */
    public static synchronized VideoPlayer create(Context context) {
        if (instance == null) {
            instance = new VideoPlayer(context);
        }
        return instance;
    }

    public WebPlayer getWebView(Context context) {
        // Always returns the one WebPlayer; the context argument is not read.
        return webPlayer;
    }

    /** Autoplay runs when the mode allows it (Wi-Fi only counts as allowed here) and the server asks for it. */
    public boolean isAutoplayAllowed(Context context, AutoPlayMode mode, boolean server) {
        // The context is not read. For example, server set to false blocks playback even under
        // AUTOPLAY_ALWAYS.
        return server && mode != AutoPlayMode.AUTOPLAY_OFF;
    }

    public boolean canPlay(Object provider, Object player, String videoUrl) {
        // Only the URL is checked, since provider and player are not read. A null URL, or one with
        // a recorded error, cannot play.
        return videoUrl != null && !videoErrors.containsKey(videoUrl);
    }

    public void prepare() {
        // This only moves the state field; unlike setState, it does not notify the active card.
        state = PlayerState.NOT_STATRED;
    }

    public void attachCard(WebVideoCardView card) {
        activeCard = card;
    }

    public void detachCard(WebVideoCardView card) {
        // Compares identity, so a leaving card clears the slot only while it still owns it, and a
        // card that attached later stays active.
        if (activeCard == card) {
            activeCard = null;
        }
    }

    public void activate(WebVideoCardView card) {
        // Same effect as attachCard: whichever card called either one last receives the state
        // notifications.
        activeCard = card;
    }

    public void deactivate(WebVideoCardView card) {
        // Only the active card can pause, and only from PLAYING; every other state is left as it
        // is.
        if (activeCard == card && state == PlayerState.PLAYING) {
            webPlayer.evaluate("pause()");
            setState(PlayerState.PAUSED);
        }
    }

    public void onShown() {
    }

    /** Runs a player action: a pause action pauses, an ended action rewinds. */
    public void runAction(Ad action) {
        if (action instanceof PauseAction) {
            webPlayer.evaluate("pause()");
            setState(PlayerState.PAUSED);
        } else if (action instanceof EndedAction) {
            webPlayer.evaluate("currentTime=0");
            setState(PlayerState.ENDED);
        }
        // Every action, whatever its kind, still runs its own performPlayClick after the player
        // update; for example, a TimeListener sends its event.
        action.performPlayClick();
    }

    public void reset() {
        // currentVideo is cleared before the card is told NOT_INITIED.
        currentVideo = null;
        setState(PlayerState.NOT_INITIED);
    }

    public void release() {
        // The web view is destroyed first, so the next getView builds a fresh one.
        webPlayer.release();
        inited = false;
        reset();
    }

    void setState(PlayerState newState) {
        state = newState;
        // With no active card, the state still changes but nobody is told.
        if (activeCard != null) {
            activeCard.onStateChanged(newState);
        }
    }

    /** The web view the video plays in, made on first use. */
    public final class WebPlayer {
        /**
         * Null until getView first runs and again after release; while it is null, evaluate does
         * nothing.
         */
        private WebView view;

        @SuppressLint("SetJavaScriptEnabled")
        public View getView() {
            if (view == null) {
                view = new WebView(context);
                // JavaScript is needed for the calls evaluate makes, and dropping the gesture
                // requirement lets the video start without a tap.
                view.getSettings().setJavaScriptEnabled(true);
                view.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            return view;
        }

        public void setSource(String url) {
            // currentVideo is set even to null, which clears it without loading anything or
            // changing the state.
            currentVideo = url;
            if (url != null) {
                ((WebView) getView()).loadUrl(url);
                // BUFFERING is reported as soon as the load is issued.
                setState(PlayerState.BUFFERING);
            }
        }

        void evaluate(String call) {
            if (view != null) {
                // The call is spliced into the script. For example, "pause()" becomes v.pause() on
                // the page's first video element, and a page without a video is left alone. The
                // result callback is null, so nothing is read back.
                view.evaluateJavascript("var v=document.querySelector('video');if(v){v." + call + ";}", null);
            }
        }

        void release() {
            if (view != null) {
                view.destroy();
                view = null;
            }
        }
    }
}
