/*
 * Video card that plays through the feed controller's VideoController. bindData takes the
 * controller, the player container and the fallback listener, and sets one VideoClickListener on
 * both the card and the container. bindItem records the item's video id. The static helpers give
 * that listener access to the private state. Playback stops whenever the active state changes and
 * on unbind, which also resets the id to empty.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.yandex.zenkit.R;
import com.yandex.zenkit.feed.VideoController;

import zen.FeedController;
import zen.FeedItem;
import zen.VideoClickListener;

public class VideoCardView extends SimpleVideoCardView {
    /**
     * Empty until bindItem and again after onUnbind.
     */
    private String videoId = "";

    private VideoController videoController;

    private OnClickListener fallbackClickListener;

    private FrameLayout playerContainer;

    private OnClickListener clickListener = new VideoClickListener(this);

    public VideoCardView(Context context) {
        super(context);
    }

    public VideoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static String getVideoId(VideoCardView view) {
        return view.videoId;
    }

    public static void stopPlayback(VideoCardView view) {
        view.stopVideo();
    }

    /**
     * If opening YouTube throws, the same clicked view is passed to the feed's fallback listener
     * instead.
     */
    public static void openVideo(VideoCardView view, View clickedView, String videoId) {
        try {
            view.videoController.openYoutube(clickedView, videoId);
        } catch (Exception e) {
            view.fallbackClickListener.onClick(clickedView);
        }
    }

    public static boolean isPlayerIdle(VideoCardView view) {
        return view.videoController == null || view.videoController.isPlaying();
    }

    /**
     * Plays the bound item inside the player container; nothing happens while no controller is
     * set.
     */
    public static void startPlayback(VideoCardView view) {
        if (view.videoController != null) {
            view.videoController.play(view.playerContainer, view.item);
        }
    }

    private void stopVideo() {
        if (videoController != null) {
            videoController.stop();
        }
    }

    @Override
    public final void bindData(FeedController card) {
        super.bindData(card);

        card.updatePlayback();

        videoController = card.videoController;
        playerContainer = (FrameLayout) findViewById(R.id.card_video_player);

        fallbackClickListener = card.fallbackClickListener;

        playerContainer.setOnClickListener(clickListener);

        setOnClickListener(clickListener);
    }

    @Override
    public final void bindItem(FeedItem data) {
        super.bindItem(data);
        videoId = data.content.videoInfo.videoId;
    }

    @Override
    protected final void onActiveChanged(boolean active) {
        super.onActiveChanged(active);
        stopVideo();
    }

    @Override
    public final void onUnbind() {
        super.onUnbind();
        videoId = "";
        stopVideo();
    }

    @Override
    protected float getItemAlpha() {
        return 1.0f;
    }
}
