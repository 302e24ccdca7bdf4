/*
 * Shows a native ad's creative, either a still image or a video, inside a FrameLayout, using media
 * files that were cached in advance. setData works out the creative type from the ad config and
 * the data set, then stores both. show then resets the views and builds either the image or the
 * video branch. Each branch waits for a global layout pass so the view has a size, scales the
 * media with computeSize, and stays registered until it gets a nonzero size. The MediaPlayer
 * captured from VideoView callbacks is shared by play, pause, isPlaying and the mute toggle, and
 * each of these does nothing while it is null.
 */
package ly.persona.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.util.Locale;

import ly.persona.sdk.model.NativeAdConfig;
import ly.persona.sdk.model.NativeDataSet;
import ly.persona.sdk.model.PersonaError;

public final class MediaView extends FrameLayout {

    private ImageView imageView;
    private VideoView videoView;
    private View videoContainer;
    private View videoClickView;
    private ImageView soundButton;
    /**
     * Null until the VideoView reports prepared, completion or error; every method that uses it
     * checks for null first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Makes the completion listener fire only once per show, even when the video loops; reset
     * clears it.
     */
    private boolean completed;
    private CompletionListener videoListener;

    private NativeDataSet dataSet;
    /**
     * Default instance so adConfig is never null before setData, because the click listener reads
     * it at any time.
     */
    private NativeAdConfig adConfig = new NativeAdConfig();

    public MediaView(@NonNull Context context) {
        this(context, null);
    }

    public MediaView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every view field is assigned here, so each later method relies on this having run in the
        // constructor.
        initViews();
    }

    private void initViews() {
        Context context = getContext();
        // With attachToRoot true the returned view is this layout itself, so the lookups below
        // search the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.pn_media_layout, this, true);

        imageView = (ImageView) view.findViewById(R.id.pn_media_image_view);
        videoView = (VideoView) view.findViewById(R.id.pn_media_video_view);
        videoContainer = view.findViewById(R.id.pn_video_container);
        soundButton = (ImageView) view.findViewById(R.id.pn_media_sound_button);
        videoClickView = view.findViewById(R.id.pn_video_click_view);

        // The sound button and the overlay on top of the video both toggle mute through the same
        // listener.
        soundButton.setOnClickListener(clickListener);
        videoClickView.setOnClickListener(clickListener);
    }

    /**
     * Mutates nativeAdConfig in place and requires its creative type to be non-null. Example:
     * config "Banner" becomes "video", then data type "image" turns it into "image". Config
     * "Image" with an empty data type stays "image".
     */
    public void setData(@NonNull NativeDataSet dataSet, NativeAdConfig nativeAdConfig) {
        // Make sure we have the right creative type
        String configType = nativeAdConfig.getCreativeType();
        String dataType = dataSet.getCreativeType();
        // Unknown creative types fall back to video
        if (!configType.equalsIgnoreCase("video") &&
                !configType.equalsIgnoreCase("image")) {
            nativeAdConfig.setCreativeType("video");
        }
        // The switch below and show compare exact lowercase strings; Locale.US keeps the case
        // mapping independent of the device locale.
        nativeAdConfig.setCreativeType(nativeAdConfig.getCreativeType().toLowerCase(Locale.US));
        configType = nativeAdConfig.getCreativeType();
        dataType = dataSet.getCreativeType();
        switch (configType) {
            case "video":
                if (!TextUtils.isEmpty(dataType) && dataType.equalsIgnoreCase("image")) {
                    nativeAdConfig.setCreativeType("image");
                }
                break;
            case "image":
                if (!TextUtils.isEmpty(dataType) && dataType.equalsIgnoreCase("video")) {
                    nativeAdConfig.setCreativeType("video");
                }
                break;
            default:
                break;
        }

        // Only show and startPlaying return early on a null dataSet, so call setData first.
        this.dataSet = dataSet;
        this.adConfig = nativeAdConfig;

        log("setData setCreativeType: " + adConfig.getCreativeType());
    }

    public void show() {
        // Silently ignores data sets that are not a NativeAdData.NativeEntry.
        if (dataSet == null || !(dataSet instanceof NativeAdData.NativeEntry)) {
            return;
        }

        if (dataSet.isPreCached()) {
            log("showView");
            // Pauses any earlier playback and clears the old image before the new creative is set
            // up.
            reset();

            String creativeType = adConfig.getCreativeType();
            switch (creativeType) {
                case "image":
                    setupImage();
                    break;
                case "video":
                    setupVideo();
                    break;
            }
        } else {
            // Nothing is drawn; the failure goes to the NativeAd for this placement with code 2.
            NativeAd.get(dataSet.getPlacementId()).onFailed(PersonaError.create(2, "data set is not precached for MediaView, please precache it before showing the ad"));
        }
    }

    public void play() {
        // Exceptions from calling the player in an illegal state are printed and swallowed, so
        // play never throws.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void pause() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Reports false both when no player has been captured yet and when the query throws.
     */
    public boolean isPlaying() {
        boolean playing = false;
        try {
            if (mediaPlayer != null) {
                playing = mediaPlayer.isPlaying();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return playing;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public VideoView getVideoView() {
        return videoView;
    }

    /**
     * Called at most once per show, when the video first completes.
     */
    interface CompletionListener {
        void onCompleted();
    }

    final void setVideoListener(CompletionListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * An empty path leaves the views untouched. The layout listener runs on every layout pass
     * until it computes a nonzero size, so an unmeasured view simply retries later.
     */
    private void setupImage() {
        final String filePath = dataSet.getImageFilePath();
        log("setupImage() data.getImageFilePath(): " + filePath);

        if (!TextUtils.isEmpty(filePath)) {
            imageView.setVisibility(View.VISIBLE);
            videoContainer.setVisibility(View.GONE);

            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int width = 0;
                    int height = 0;

                    try {
                        // The stored path is a URI string, so getPath strips the scheme before the
                        // file is decoded.
                        Uri uri = Uri.parse(filePath);
                        String path = uri.getPath();
                        // If decoding gives a null drawable, the NullPointerException below is
                        // caught, the size stays 0 and the listener stays registered.
                        Drawable drawable = Drawable.createFromPath(path);
                        int iH = drawable.getIntrinsicHeight();
                        int iW = drawable.getIntrinsicWidth();
                        int[] result = computeSize(iW, iH);
                        width = result[0];
                        height = result[1];

                        log("setupImage() height: " + height + " width: " + width);

                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = height;
                        imageView.setLayoutParams(layoutParams);

                        imageView.setImageDrawable(drawable);
                        imageView.setImageURI(uri);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                    // Removing the listener only after a real size lets later layout passes retry;
                    // the removal method has a different name before Jelly Bean.
                    if (width != 0 && height != 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });

            log("setupImage");
        }
    }

    /**
     * Same pattern as setupImage, but the size comes from the video's metadata, and playback is
     * wired only after a size is found.
     */
    private void setupVideo() {
        final String filePath = dataSet.getVideoFilePath();
        log("setupVideo() data.getVideoFilePath(): " + filePath);

        if (!TextUtils.isEmpty(filePath)) {
            imageView.setVisibility(View.GONE);
            videoContainer.setVisibility(View.VISIBLE);

            videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int width = 0;
                    int height = 0;
                    try {

                        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();

                        Uri uri = Uri.parse(filePath);
                        metaRetriver.setDataSource(getContext(), uri);

                        // If the metadata is missing, parseInt throws. The exception is caught,
                        // the size stays 0 and playback is not started on this pass.
                        String heightString = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        String widthString = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        int videoHeight = Integer.parseInt(heightString);
                        int videoWidth = Integer.parseInt(widthString);
                        int[] result = computeSize(videoWidth, videoHeight);
                        width = result[0];
                        height = result[1];

                        log("setupVideo() viewHeight: " + height + " viewWidth: " + width);

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                        // -1 is the value RelativeLayout treats as true, so this turns on
                        // centering inside the parent.
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

                        videoView.setLayoutParams(layoutParams);
                        videoView.requestLayout();
                        soundButton.requestLayout();
                        MediaView.this.requestLayout();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                    if (width != 0 && height != 0) {
                        // Runs once per successful measurement, because the listener is removed
                        // right after.
                        startPlaying();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            videoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });

            videoView.setZOrderMediaOverlay(true);

            // Stores the player and notifies the listener only the first time. Looping restarts
            // from the beginning, otherwise reset pauses the video at its start.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    log("setOnCompletionListener");
                    mediaPlayer = mp;
                    if (!completed) {
                        completed = true;
                        if (videoListener != null) {
                            videoListener.onCompleted();
                        }
                    }
                    if (adConfig.isVideoLooping()) {
                        if (!mp.isPlaying()) {
                            mp.start();
                        }
                        mp.seekTo(0);
                    } else {
                        reset();
                    }
                }
            });

            // Keeps the player for later calls; returning false leaves the error to VideoView's
            // own handling.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    log("setOnErrorListener");
                    mediaPlayer = mp;
                    return false;
                }
            });

            log("setupVideo");
        }
    }

    /**
     * Clearing completed lets the next show notify again. Dropping the prepared listener stops a
     * preparation that is still running from auto-starting.
     */
    private void reset() {
        log("reset");
        completed = false;
        imageView.setImageDrawable(null);
        videoView.setOnPreparedListener(null);
        videoView.seekTo(0);
        videoView.pause();
    }

    /**
     * setVideoURI starts asynchronous preparation, so the prepared listener set just after still
     * receives the callback.
     */
    private void startPlaying() {
        if (dataSet == null) {
            return;
        }
        try {
            videoView.requestFocus();

            String path = dataSet.getVideoFilePath();

            log("startPlaying() data.getVideoFilePath(): " + path);

            Uri uri = Uri.parse(path);
            videoView.setVideoURI(uri);

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp != null) {
                        mediaPlayer = mp;
                    }
                    // Applies the stored mute state as soon as a player exists, which also sets
                    // the sound button icon to match.
                    setVideoMuted(adConfig.isVideoMuted());
                    if (adConfig.isVideoAutoPlay()) {
                        videoView.start();
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Without a player nothing changes, not even the icon or config. When it runs, it writes the
     * state back to adConfig so later toggles and prepares use it.
     */
    private void setVideoMuted(boolean muted) {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        try {
            if (mediaPlayer != null) {
                if (muted) {
                    this.mediaPlayer.setVolume(0, 0);
                    adConfig.setVideoMuted(true);
                    soundButton.setImageResource(R.drawable.sound_off);
                } else {
                    this.mediaPlayer.setVolume(1, 1);
                    adConfig.setVideoMuted(false);
                    soundButton.setImageResource(R.drawable.sound_on);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // Scales the media size to the view's height (portrait) or width (landscape), keeping the aspect ratio
    private int[] computeSize(int w, int h) {
        // Square media counts as landscape. Example: 1080x1920 media in a 600x800 view gives
        // height 800 and width 800*1080/1920=450. 1920x1080 in a 600-wide view gives 600 by 337.
        // The float cast keeps integer division from truncating first.
        boolean isPortrait = h > w;
        int targetW;
        int targetH;
        if (isPortrait) {
            targetH = getHeight();
            targetW = (int) ((float) targetH * w / h);
            // Fallback when the view has no height yet; if both sides are 0 the result is {0,0},
            // and callers treat that as "retry on the next layout".
            if (targetH == 0) {
                targetW = getWidth();
                targetH = (int) ((float) targetW * h / w);
            }
        } else {
            targetW = getWidth();
            targetH = (int) ((float) targetW * h / w);
            if (targetW == 0) {
                targetH = getHeight();
                targetW = (int) ((float) targetH * w / h);
            }
        }
        return new int[]{targetW, targetH};
    }

    private final void log(String message) {
    }

    /**
     * Toggles from the current config state; before a player is captured it has no effect.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setVideoMuted(!adConfig.isVideoMuted());
        }
    };
}
