/*
 * Video card that plays in a web view owned by a VideoPlayer created in bindData, with autoplay
 * when the player allows it for the current mode and the item's server flag. When autoplay is
 * possible, bindItem sets the player up once: it attaches the web view, prepares it and sets the
 * video URL. Activation registers the host listener and attaches the card to the player; a change
 * of active state pauses, releases and detaches. Player states drive the button, spinner, photo
 * and container. onIdle tracks a show at most once per bindItem.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.yandex.zenkit.R;
import com.yandex.zenkit.config.AutoPlayMode;

import zen.Ad;
import zen.CardAnimationHost;
import zen.CardClickListener;
import zen.CardHostListener;
import zen.EndedAction;
import zen.FeatureFlags;
import zen.FeedController;
import zen.FeedItem;
import zen.LoadingDrawable;
import zen.PauseAction;
import zen.PlayerState;
import zen.ReportHolder;
import zen.VideoPlayer;

public class WebVideoCardView extends SimpleVideoCardView implements Ad {
    private VideoPlayer videoPlayer;

    private OnClickListener clickListener;

    private OnClickListener fallbackClickListener;

    private ImageView playPauseButton;

    private ViewGroup playerContainer;

    private ProgressBar progressBar;

    /**
     * Written and read only through the static helpers.
     */
    private boolean autoplayStarted = false;

    /**
     * Cleared in bindItem and set by the first onIdle after it, whether or not a show was tracked
     * then.
     */
    private boolean shownReported = false;

    /**
     * Added to the host in onActivated and removed in onActiveChanged.
     */
    private CardAnimationHost playerListener = new CardHostListener(this);

    private Ad pauseAction = new PauseAction();

    private Ad endedAction = new EndedAction();

    /**
     * Set in bindData; onActivated, onActiveChanged and onIdle all read it, so bindData must come
     * first.
     */
    private FeedController cardHost;

    public WebVideoCardView(Context context) {
        super(context);
    }

    public WebVideoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebVideoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * When autoplay is wanted, the button is hidden but keeps its space, and the spinner shows
     * until a later state hides it. Otherwise the button shows and the spinner goes. In both cases
     * the icon then follows the player's current state.
     */
    private void updatePlayPause() {
        if (needAutoplay()) {
            playPauseButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(VISIBLE);
        } else {
            playPauseButton.setVisibility(VISIBLE);
            hideProgress();
        }

        setPausePlayButtonDrawable(videoPlayer.state);
    }

    /**
     * A web view sitting in another container is taken out first, and it is added only when it has
     * no parent, so repeated calls add it once.
     */
    private void attachWebView() {
        final View view = videoPlayer.getWebView(getContext()).getView();
        if (view.getParent() != null && view.getParent() != playerContainer) {
            new StringBuilder("bindWebView removed: ").append(view.getParent().toString());
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view.getParent() == null) {
            playerContainer.addView(view);
        }
    }

    /**
     * Only PLAYING gets the pause action; other states are left alone.
     */
    private void pauseIfPlaying() {
        if (videoPlayer.state == PlayerState.PLAYING) {
            videoPlayer.runAction(pauseAction);
        }
    }

    private void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    public static View.OnClickListener getFallbackClickListener(WebVideoCardView view) {
        return view.fallbackClickListener;
    }

    public static ImageView getPlayPauseButton(WebVideoCardView view) {
        return view.playPauseButton;
    }

    public static VideoPlayer getVideoPlayer(WebVideoCardView view) {
        return view.videoPlayer;
    }

    public static void attachView(WebVideoCardView view) {
        view.attachWebView();
    }

    public static void setPlayPauseState(WebVideoCardView view, PlayerState state) {
        view.setPausePlayButtonDrawable(state);
    }

    public static boolean needsAutoplay(WebVideoCardView view) {
        return view.canAutoplay();
    }

    /**
     * Returns the value it was given, so a caller can set and test it in one expression.
     */
    public static boolean setAutoplayStarted(WebVideoCardView view, boolean autoplayStarted) {
        view.autoplayStarted = autoplayStarted;
        return autoplayStarted;
    }

    public static void hideLoading(WebVideoCardView view) {
        view.hideProgress();
    }

    public static boolean isAutoplayStarted(WebVideoCardView view) {
        return view.autoplayStarted;
    }

    public static void pauseVideo(WebVideoCardView view) {
        view.pauseIfPlaying();
    }

    /**
     * Autoplay is wanted when the player allows it and no error is recorded for the player's
     * current video. Example: autoplay allowed but an error stored for the current video gives
     * false, so the button shows instead of the spinner.
     */
    private boolean needAutoplay() {
        AutoPlayMode autoPlayMode = FeatureFlags.getAutoPlayMode();
        boolean autoplayServer = item.content.videoInfo.autoplayServer;
        new StringBuilder("needAutoplay: autoPlayMode ").append(autoPlayMode).append(" autoplayServer ").append(autoplayServer);
        if (!videoPlayer.isAutoplayAllowed(getContext(), autoPlayMode, autoplayServer)) {
            return false;
        }
        // a video that already failed is not autoplayed again
        if (videoPlayer.currentVideo != null) {
            new StringBuilder("needAutoplay: ").append(videoPlayer.videoErrors.get(videoPlayer.currentVideo) == null);
            if (videoPlayer.videoErrors.get(videoPlayer.currentVideo) != null) {
                return false;
            }
        }
        return true;
    }

    private boolean isWebViewAttached() {
        final View view = videoPlayer.getWebView(getContext()).getView();
        return view.getParent() != null && view.getParent() == playerContainer;
    }

    /**
     * Same test as needAutoplay without the error check, so a failed video still counts here; it
     * gates web view setup and teardown.
     */
    private boolean canAutoplay() {
        return videoPlayer.isAutoplayAllowed(
                getContext(),
                FeatureFlags.getAutoPlayMode(),
                item.content.videoInfo.autoplayServer);
    }

    /**
     * ENDED shows the play-again icon; every other state shows the plain play icon.
     */
    private void setPausePlayButtonDrawable(PlayerState state) {
        new StringBuilder("setPausePlayButtonDrawable: ").append(state);

        if (state == PlayerState.ENDED) {
            playPauseButton.setImageResource(R.drawable.play_again);
        } else {
            playPauseButton.setImageResource(R.drawable.play_black);
        }
    }

    /**
     * A new VideoPlayer is created on each bindData. One CardClickListener serves both the card
     * and the play/pause button, and the spinner draws the play icon through LoadingDrawable.
     */
    @Override
    public final void bindData(FeedController card) {
        super.bindData(card);
        cardHost = card;
        videoPlayer = VideoPlayer.create(card.context);

        fallbackClickListener = card.fallbackClickListener;

        clickListener = new CardClickListener(this);
        setOnClickListener(clickListener);

        playerContainer = (ViewGroup) findViewById(R.id.card_video_player);

        playPauseButton = (ImageView) findViewById(R.id.card_play_pause_button);
        playPauseButton.setOnClickListener(clickListener);
        progressBar = (ProgressBar) findViewById(R.id.video_progress);
        progressBar.setIndeterminateDrawable(new LoadingDrawable(getResources().getDrawable(R.drawable.play_black)));
    }

    /**
     * When autoplay is possible and the player is not yet set up, the web view is attached and
     * prepared with the item's URL. If the player then cannot play the item's source and id, the
     * method returns before the button, photo and container are updated. Otherwise the container
     * stays INVISIBLE while autoplay is wanted, so the photo shows until playback starts.
     */
    @Override
    public final void bindItem(FeedItem data) {
        super.bindItem(data);

        shownReported = false;

        if (canAutoplay() && !videoPlayer.inited) {
            // Set before the setup steps, so later bindItem calls skip them until onUnbind clears
            // the flag.
            videoPlayer.inited = true;

            attachWebView();
            videoPlayer.prepare();

            String videoUrl = data.content.videoInfo.videoUrl;
            if (videoPlayer.webPlayer != null) {
                videoPlayer.webPlayer.setSource(videoUrl);
            }

            if (!videoPlayer.canPlay(
                    data.content.videoInfo.sourceId,
                    data.content.videoInfo.source,
                    data.content.videoInfo.videoId)) {
                return;
            }
        }

        updatePlayPause();
        getPhotoView().setVisibility(VISIBLE);
        playerContainer.setVisibility(needAutoplay() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Past the loading states NOT_INITIED, NOT_STATRED, CUED and BUFFERING, the spinner goes and
     * the container shows, and with autoplay the photo is hidden. ENDED runs the ended action and
     * brings the button back; ERROR hides the spinner.
     */
    @Override
    public final void onStateChanged(PlayerState state) {
        new StringBuilder("onStateChanged: ").append(state);

        if (state != PlayerState.NOT_INITIED &&
                state != PlayerState.NOT_STATRED &&
                state != PlayerState.CUED &&
                state != PlayerState.BUFFERING) {
            if (canAutoplay()) {
                getPhotoView().setVisibility(INVISIBLE);
            }
            hideProgress();
            playerContainer.setVisibility(VISIBLE);
        }

        if (state == PlayerState.ENDED) {
            videoPlayer.runAction(endedAction);
            playPauseButton.setVisibility(VISIBLE);
        }

        if (state == PlayerState.ERROR) {
            progressBar.setVisibility(View.GONE);
        }

        setPausePlayButtonDrawable(state);
    }

    /**
     * Pause and release happen only while the web view sits in this card's container. The host
     * listener is removed and the player deactivated on every call, whatever the flag.
     */
    @Override
    protected final void onActiveChanged(boolean active) {
        super.onActiveChanged(active);

        if (canAutoplay()) {
            if (isWebViewAttached()) {
                pauseIfPlaying();
                videoPlayer.release();
            }
        }

        hideProgress();
        cardHost.removeHostListener(playerListener);
        if (canAutoplay()) {
            videoPlayer.detachCard(this);
        }
        videoPlayer.deactivate(this);
    }

    /**
     * With autoplay possible, clears inited so the next bindItem sets up again, removes the web
     * view from any parent and resets the player. All of this runs before the superclass unbinds.
     */
    @Override
    public final void onUnbind() {
        if (canAutoplay()) {
            videoPlayer.inited = false;
            View view = videoPlayer.getWebView(getContext()).getView();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            videoPlayer.reset();
        }

        super.onUnbind();
    }

    /**
     * Tracks the item's meta URL and click links with position 0 through the stats holder's
     * controller, then tells the player it was shown.
     */
    @Override
    public final void onIdle() {
        super.onIdle();
        if (!shownReported && needAutoplay()) {
            ReportHolder stats = cardHost.stats;
            FeedItem item = getItem();
            stats.feedController.track(FeedController.buildUrl(item.content.meta.url, 0), (String) null, (Ad) null);
            stats.feedController
                .track(item.content.links.clickUrl, FeedController.buildUrl(item.content.id, 0));
            videoPlayer.onShown();
        }
        shownReported = true;
    }

    /**
     * Registers the host listener, attaches the card when autoplay is possible, activates the
     * player, then refreshes the button and spinner for the current state.
     */
    @Override
    protected final void onActivated() {
        super.onActivated();
        cardHost.addHostListener(playerListener);

        if (canAutoplay()) {
            videoPlayer.attachCard(this);
        }
        videoPlayer.activate(this);
        updatePlayPause();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hideProgress();
    }

    /**
     * Acts as a click on the card, but only once the web view is in this card's container.
     */
    @Override
    public final void performPlayClick() {
        if (isWebViewAttached()) {
            clickListener.onClick(this);
        }
    }
}
