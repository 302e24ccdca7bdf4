/*
 * Plays a feed card's video full screen over a web-based player owned by the process-wide
 * PlayerController singleton. startVideoActivity packs the card's fields into extras. onCreate
 * reads them, binds views and click listeners, and takes the shared player, resetting it only on a
 * fresh start. onStart registers, attaches and moves the player view into this screen and loads
 * the video; onStop undoes this. Player callbacks (onPlayerStateChanged, onPlayerUpdate) switch
 * the icons, loading views and controls. The static methods at the end give outside code reach to
 * private state, and playWhenResumed, timersPaused and the feedback flags link the lifecycle
 * methods to one another.
 */
package com.yandex.zenkit.webBrowser;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yandex.zenkit.R;

import zen.Ad;
import zen.ControlsAnimationListener;
import zen.DomainBlockClickListener;
import zen.DomainClickListener;
import zen.EndListener;
import zen.FeedItem;
import zen.FullscreenClickListener;
import zen.HideControlsTask;
import zen.ImageRequest;
import zen.LessFeedbackClickListener;
import zen.LogoClickListener;
import zen.LogoLoadListener;
import zen.MoreFeedbackClickListener;
import zen.NotFullscreenClickListener;
import zen.OrientationListener;
import zen.PauseListener;
import zen.PhotoLoadListener;
import zen.PlayListener;
import zen.PlayPauseClickListener;
import zen.PlayerController;
import zen.PlayerState;
import zen.SeekBarListener;
import zen.SpinnerDrawable;
import zen.TimeListener;
import zen.TitleClickListener;
import zen.UrlLauncher;
import zen.VideoOrientationListener;
import zen.ZenThemedContext;

public class VideoActivity extends Activity implements Ad {
  /**
   * A separate handler for hiding, so that removeCallbacksAndMessages(null) in scheduleHide clears
   * only pending hides and never uiHandler's work.
   */
  private final Handler hideHandler = new Handler();
  private final Handler uiHandler = new Handler();

  private PlayerController playerController;
  private Intent openUrlIntent;

  /**
   * Starts true; set false when playback ends or the screen goes off in onPause; kept across
   * recreation through the saved bundle.
   */
  private boolean playWhenResumed = true;
  /**
   * Set in onPause, consumed by the next PAUSED state, which calls pauseTimers on the player's
   * WebView and clears the flag so this happens once per pause.
   */
  private boolean timersPaused = false;
  /**
   * When true, the next PLAYING state also runs endListener once, then the flag is cleared.
   */
  public boolean pendingEndStat = false;
  private boolean stopTimersOnHide;

  private CheckedTextView moreButton;
  private CheckedTextView lessButton;
  /**
   * liked is compared with initialLiked in onPause to decide which feedback code to broadcast;
   * lessLiked takes precedence over both.
   */
  private boolean liked;
  private boolean initialLiked;
  private boolean lessLiked;

  private ViewGroup videoContainer;

  private View controlsView;
  private ImageView playPauseButton;
  private SeekBar seekBar;
  private View fullscreenView;
  private View notFullscreenView;
  private ProgressBar progressBar;

  private ImageView photoView;

  private ImageRequest logoRequest;
  private ImageRequest photoRequest;

  private String videoId;
  private String videoProvider;
  private String videoPlayer;
  private String userAgent;

  private Ad webPlayer;

  private ImageView domainLogo;

  private Ad logoLoadListener = new LogoLoadListener(this);
  private Ad photoLoadListener = new PhotoLoadListener(this);

  private Ad pauseListener = new PauseListener();
  private Ad endListener = new EndListener();
  private Ad playListener = new PlayListener();
  private Ad timeListener = new TimeListener();

  /**
   * Created and started in onCreate and cancelled in onDestroy.
   */
  @Nullable private Animator controlsAnimator;
  @Nullable private OrientationListener orientationListener;
  private boolean orientationListenerEnabled;

  private Resources resources;

  /**
   * feedCard.content and its logo, statLinks, statEvents and video are each dereferenced here, so
   * all must be non-null. Extra keys must match those read in onCreate.
   */
  public static void startVideoActivity(final Context context,
                                        final FeedItem feedCard,
                                        final boolean stopTimersOnHide,
                                        final Intent openUrlIntent) {
    final Intent intent = new Intent(context, VideoActivity.class);
    intent.putExtra(Intent.EXTRA_TITLE, feedCard.content.title);
    intent.putExtra("extra_url", feedCard.content.url);
    intent.putExtra("extra_logo", feedCard.content.logo.url);
    intent.putExtra("extra_image", feedCard.content.imageUrl);
    intent.putExtra("extra_domain", feedCard.content.domain);
    intent.putExtra("extra_liked", feedCard.liked);

    intent.putExtra("android.intent.extra.STOP_TIMERS_ON_HIDE", stopTimersOnHide);

    intent.putExtra("android.intent.extra.EXTRA_PLAY_STAT_LINK", feedCard.content.statLinks.play);
    intent.putExtra("android.intent.extra.EXTRA_PLAY_STAT_EVENT", feedCard.content.statEvents.play);

    intent.putExtra("android.intent.extra.EXTRA_PAUSE_STAT_LINK", feedCard.content.statLinks.pause);
    intent.putExtra("android.intent.extra.EXTRA_PAUSE_STAT_EVENT", feedCard.content.statEvents.pause);

    intent.putExtra("android.intent.extra.EXTRA_END_STAT_LINK", feedCard.content.statLinks.end);
    intent.putExtra("android.intent.extra.EXTRA_END_STAT_EVENT", feedCard.content.statEvents.end);

    intent.putExtra("android.intent.extra.EXTRA_EVENT_BULK", feedCard.content.eventBulk);

    intent.putExtra("extra_video_id", feedCard.content.video.id);
    intent.putExtra("extra_video_provider", feedCard.content.video.provider);
    intent.putExtra("extra_video_player", feedCard.content.video.player);
    intent.putExtra("extra_user_agent", feedCard.content.video.userAgent);

    intent.putExtra("android.intent.extra.EXTRA_OPEN_URL_INTENT", openUrlIntent);

    context.startActivity(intent);
  }

  /**
   * The controls container is hidden by alpha, not visibility; onPlayerUpdate uses its alpha as
   * the shown or hidden state.
   */
  private void hideControls() {
    controlsView.setAlpha(0f);
    seekBar.setVisibility(View.INVISIBLE);

    if (fullscreenView != null) {
      fullscreenView.setVisibility(View.INVISIBLE);
    }

    if (notFullscreenView != null) {
      notFullscreenView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Passing true keeps the controls on screen with no auto-hide, as on ENDED; false schedules a
   * hide after 3 seconds.
   */
  private void showControls(boolean hide) {
    controlsView.setAlpha(1f);
    seekBar.setVisibility(View.VISIBLE);

    if (fullscreenView != null) {
      fullscreenView.setVisibility(View.VISIBLE);
    }

    if (notFullscreenView != null) {
      notFullscreenView.setVisibility(View.VISIBLE);
    }

    if (!hide) {
      scheduleHide();
    }
  }

  /**
   * Clearing first restarts the countdown: calls at 0 s and 2 s hide the controls at 5 s, not at 3
   * s.
   */
  private void scheduleHide() {
    hideHandler.removeCallbacksAndMessages(null);
    hideHandler.postDelayed(new HideControlsTask(this), 3000);
  }

  /**
   * The photo becomes INVISIBLE rather than GONE, so it keeps its place in the layout for when it
   * is shown again.
   */
  private void hideLoading() {
    progressBar.setVisibility(View.GONE);
    photoView.setVisibility(View.INVISIBLE);
  }

  @Override
  public final void onPlayerStateChanged(PlayerState state) {
    new StringBuilder("onStateChanged: ").append(state);
    // On PLAYING, fire the play listener, drop the loading spinner and cover photo, and deliver an
    // end event that was deferred.
    if (state == PlayerState.PLAYING) {
      playerController.execute(playListener);
      hideLoading();
      if (pendingEndStat) {
        playerController.execute(endListener);
      }
      pendingEndStat = false;
    }
    // The SeekBar's default maximum is 100, so 100 fills the bar. The controls stay up, and
    // playWhenResumed is cleared so coming back does not restart the video.
    if (state == PlayerState.ENDED) {
      seekBar.setProgress(100);
      playPauseButton.setImageResource(R.drawable.play_again);
      showControls(true);
      playWhenResumed = false;
    }
    // Timers are paused only after the player itself reports PAUSED. WebView.pauseTimers affects
    // every WebView in the process; onResume undoes it with resumeTimers.
    if (state == PlayerState.PAUSED && timersPaused) {
      ((WebView)webPlayer.getView()).pauseTimers();
      timersPaused = false;
    }
    // On ERROR only the spinner is removed; the cover photo stays visible.
    if (state == PlayerState.ERROR) {
      progressBar.setVisibility(View.GONE);
    }
  }

  /**
   * The themed resources are built before super.attachBaseContext; getResources returns this
   * field, so it is null until this method runs.
   */
  @Override
  protected void attachBaseContext(Context context) {
    resources = ZenThemedContext.createResources(context);
    super.attachBaseContext(context);
  }

  @Override
  public Resources getResources() {
    return resources;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_item_video);

    videoContainer = (ViewGroup) findViewById(R.id.video_container);
    // 0xFF000000 is opaque black behind the video.
    videoContainer.getRootView().setBackgroundColor(0xFF000000);

    final Intent intent = getIntent();


    stopTimersOnHide = intent.getBooleanExtra("android.intent.extra.STOP_TIMERS_ON_HIDE", false);

    // The controller is shared and outlives this activity. It is reset only on a fresh launch, so
    // recreation after a configuration change keeps the current playback.
    playerController = PlayerController.getInstance(getApplicationContext());
    if (savedInstanceState == null) {
      playerController.reset();
    }

    videoId = intent.getStringExtra("extra_video_id");
    videoProvider = intent.getStringExtra("extra_video_provider");
    videoPlayer = intent.getStringExtra("extra_video_player");
    userAgent = intent.getStringExtra("extra_user_agent");

    TextView title = (TextView) findViewById(R.id.card_title);
    if (title != null && intent != null) {
      String worldTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
      String worldUrl = intent.getStringExtra("extra_url");

      // The title is clickable only when both the title and the page URL are non-empty.
      if (!TextUtils.isEmpty(worldTitle)) {
        title.setText(worldTitle);

        if (!TextUtils.isEmpty(worldUrl)) {
          title.setOnClickListener(new TitleClickListener());
        }
      }
    }

    domainLogo = (ImageView) findViewById(R.id.card_domain_logo);

    TextView domain = (TextView) findViewById(R.id.card_domain_logo_text);
    String iconUrl = intent.getStringExtra("extra_logo");
    String pageUrl = intent.getStringExtra("extra_url");

    // The logo image wins when the view exists and a logo URL is given; the bitmap the request
    // holds right after load is shown, and the listener is attached after that. Otherwise the
    // domain name is shown as text.
    if (domainLogo != null && !TextUtils.isEmpty(iconUrl)) {
      logoRequest = new ImageRequest(false);
      playerController.logoLoader.load(iconUrl, logoRequest, null);
      domainLogo.setImageBitmap(logoRequest.getBitmap());
      if (domain != null) {
        domain.setVisibility(TextView.INVISIBLE);
      }
      logoRequest.addListener(logoLoadListener);
      domainLogo.setOnClickListener(new LogoClickListener(this, pageUrl));
    } else {
      String logoText = intent.getStringExtra("extra_domain");
      if (domain != null && !TextUtils.isEmpty(logoText)) {
        domain.setText(logoText);
        domain.setVisibility(TextView.VISIBLE);
        if (domainLogo != null) {
          domainLogo.setVisibility(ImageView.INVISIBLE);
        }
        domain.setOnClickListener(new DomainClickListener(this, pageUrl));
      }
    }

    final View domainBlock = findViewById(R.id.domain_block);
    if (domainBlock != null) {
      domainBlock.setOnClickListener(new DomainBlockClickListener(this, pageUrl));
    }

    photoView = (ImageView) findViewById(R.id.card_photo);
    String photoUrl = intent.getStringExtra("extra_image");

    // Unlike the logo, the photo is requested even when its URL is empty; a null bitmap leaves the
    // view as laid out.
    photoRequest = new ImageRequest(false);
    playerController.photoLoader.load(photoUrl, photoRequest, null);
    Bitmap downloadedBitmap = photoRequest.getBitmap();
    if (downloadedBitmap != null) {
      photoView.setImageBitmap(downloadedBitmap);
    }

    photoRequest.addListener(photoLoadListener);

    final String playStatLink = intent.getStringExtra("android.intent.extra.EXTRA_PLAY_STAT_LINK");
    final String playStatEvent = intent.getStringExtra("android.intent.extra.EXTRA_PLAY_STAT_EVENT");

    final String pauseStatLink = intent.getStringExtra("android.intent.extra.EXTRA_PAUSE_STAT_LINK");
    final String pauseStatEvent = intent.getStringExtra("android.intent.extra.EXTRA_PAUSE_STAT_EVENT");

    final String endStatLink = intent.getStringExtra("android.intent.extra.EXTRA_END_STAT_LINK");
    final String endStatEvent = intent.getStringExtra("android.intent.extra.EXTRA_END_STAT_EVENT");
    final String eventBulk = intent.getStringExtra("android.intent.extra.EXTRA_EVENT_BULK");

    // Kept for openUrl; it may be null when the launcher passed none.
    openUrlIntent = intent.getParcelableExtra("android.intent.extra.EXTRA_OPEN_URL_INTENT");

    progressBar = (ProgressBar) findViewById(R.id.video_progress);
    final Drawable progressDrawable = getResources().getDrawable(R.drawable.play_black);
    // The indeterminate spinner wraps the play_black drawable, taken from the themed resources.
    progressBar.setIndeterminateDrawable(new SpinnerDrawable(progressDrawable));

    controlsView = findViewById(R.id.video_controls);
    // The controls start transparent, so the first onPlayerUpdate shows them.
    controlsView.setAlpha(0f);

    playPauseButton = (ImageView) controlsView.findViewById(R.id.video_play_pause_button);
    playPauseButton.setOnClickListener(new PlayPauseClickListener(this));

    seekBar = (SeekBar) findViewById(R.id.video_seek);
    seekBar.setVisibility(View.INVISIBLE);
    // SRC_IN with white tints the whole progress track white.
    seekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    seekBar.setPadding(0, 0, 0, 0);
    seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

    fullscreenView = findViewById(R.id.video_fullscreen);
    if (fullscreenView != null) {
      fullscreenView.setVisibility(View.INVISIBLE);
      fullscreenView.setOnClickListener(new FullscreenClickListener(this));
    }

    notFullscreenView = findViewById(R.id.video_not_fullscreen);
    if (notFullscreenView != null) {
      notFullscreenView.setVisibility(View.INVISIBLE);
      notFullscreenView.setOnClickListener(new NotFullscreenClickListener(this));
    }

    webPlayer = playerController.getPlayer(this);

    // The launch value is the baseline that onPause compares against; it is never changed
    // afterwards.
    initialLiked = intent.getBooleanExtra("extra_liked", false);
    liked = initialLiked;

    moreButton = (CheckedTextView) findViewById(R.id.card_feedback_more);
    if (moreButton != null) {
      moreButton.setChecked(liked);
      moreButton.setOnClickListener(new MoreFeedbackClickListener(this));
    }

    lessButton = (CheckedTextView) findViewById(R.id.card_feedback_less);
    if (lessButton != null) {
      lessButton.setOnClickListener(new LessFeedbackClickListener(this));
    }

    // Saved values override the intent's liked state, because the user may have toggled feedback
    // before recreation.
    if (savedInstanceState != null) {
      liked = savedInstanceState.getBoolean("buttonMore");
      lessLiked = savedInstanceState.getBoolean("buttonLess");
      playWhenResumed = savedInstanceState.getBoolean("playWhenActivityResumed");

      if (moreButton != null) {
        moreButton.setChecked(liked);
      }

      if (lessButton != null) {
        lessButton.setChecked(lessLiked);
      }
    }

    // When the shared player is already playing, as after rotation, the play listener runs again
    // for this instance.
    boolean playing = playerController.state == PlayerState.PLAYING;
    if (playing) {
      playerController.execute(playListener);
    }

    // The animator fades the player view, not the controls, from transparent to opaque;
    // ControlsAnimationListener gets its lifecycle events.
    controlsAnimator = ObjectAnimator.ofFloat(webPlayer.getView(), "alpha", 0f, 1f);
    controlsAnimator.addListener(new ControlsAnimationListener(this));
    controlsAnimator.start();

    // The orientation listener is recreated only when enableOrientationListener set the flag
    // before the state was saved.
    if (savedInstanceState != null && savedInstanceState.getBoolean("VideoActivity.ENABLE_ORIENTATION_LISTENER")) {
      orientationListener = new VideoOrientationListener(this, this);
    }
  }

  /**
   * The broadcast stays inside the app's package, and the feedback code travels in EXTRA_UID.
   */
  private void sendLikeDislike(int t) {
    final Intent i = new Intent("zen.web.card.like_dislike");
    i.setPackage(getPackageName());
    i.putExtra(Intent.EXTRA_UID, t);
    sendBroadcast(i);
  }

  @Override
  protected void onDestroy() {
    // On a configuration change the shared player keeps running for the next instance; only a real
    // exit sends the end-stats broadcast and releases it.
    if (!isChangingConfigurations()) {
      final Intent localIntent = new Intent("zen.web.video.stats_end");
      localIntent.setPackage(getPackageName());
      sendBroadcast(localIntent);
      playerController.release();
    }

    super.onDestroy();
    if (controlsAnimator != null) {
      controlsAnimator.cancel();
    }
  }

  @Override protected void onPause() {
    new StringBuilder("VideoActivity: onPause conf: ").append(isChangingConfigurations());
    // The pause stat fires only from PLAYING, but the player is paused from BUFFERING too, so it
    // cannot start in the background.
    if (playerController.state == PlayerState.PLAYING) {
      playerController.execute(pauseListener);
    }
    if (playerController.state == PlayerState.PLAYING || playerController.state == PlayerState.BUFFERING) {
      playerController.pause();
    }

    final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

    boolean isScreenOff;
    // isInteractive exists only on newer releases; older ones fall back to isScreenOn.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      isScreenOff = !powerManager.isInteractive();
    } else {
      isScreenOff = !powerManager.isScreenOn();
    }

    // With the screen off, returning to the screen does not restart playback.
    if (isScreenOff) {
      playWhenResumed = false;
    }

    boolean finish = isFinishing();

    // Timers are paused only when the activity is hidden, not when it is closing, and only if the
    // launcher asked for it.
    if (!finish && stopTimersOnHide) {
      timersPaused = true;
    }

    // Feedback codes: 16 for "less", 14 for "more" set, 15 for "more" cleared
    if (lessLiked) {
      sendLikeDislike(16);
    } else if (liked != initialLiked) {
      if (liked) {
        sendLikeDislike(14);
      } else {
        sendLikeDislike(15);
      }
    }

    super.onPause();
  }

  @Override
  protected void onResume() {
    // Undoes any pauseTimers from a previous pause; called on every resume.
    super.onResume();
    ((WebView)webPlayer.getView()).resumeTimers();
    if (playWhenResumed) {
      playerController.play();
      playerController.execute(endListener);
    }
    playerController.setVolume(100);
  }

  @Override
  protected void onSaveInstanceState(final Bundle bundle) {
    super.onSaveInstanceState(bundle);

    // These keys must match the ones read in onCreate.
    bundle.putBoolean("buttonMore", liked);
    bundle.putBoolean("buttonLess", lessLiked);
    bundle.putBoolean("playWhenActivityResumed", playWhenResumed);
    bundle.putBoolean("VideoActivity.ENABLE_ORIENTATION_LISTENER", orientationListenerEnabled);
  }

  @Override
  protected void onStart() {
    new StringBuilder("VideoActivity: onStart playWhenActivityResumed: ").append(playWhenResumed);

    super.onStart();

    // The player is shared, so its view may still sit in another parent; a view can have only one
    // parent, and addView throws otherwise.
    playerController.register(this);
    playerController.attach(this);

    final View playerView = webPlayer.getView();
    if (playerView.getParent() != null) {
      ((ViewGroup) playerView.getParent()).removeView(playerView);
    }
    videoContainer.addView(playerView);

    webPlayer.setUserAgent(userAgent);

    // The video is loaded on every start, using the fields read in onCreate.
    playerController.loadVideo(videoProvider, videoPlayer, videoId);

    // In any of these not-yet-playing states the spinner and cover photo are shown until PLAYING
    // hides them.
    boolean isLoading = playerController.state == PlayerState.BUFFERING
        || playerController.state == PlayerState.CUED
        || playerController.state == PlayerState.NOT_STATRED
        || playerController.state == PlayerState.NOT_INITIED;

    if (isLoading) {
      progressBar.setVisibility(View.VISIBLE);
      photoView.setVisibility(View.VISIBLE);
    }

    // -1 means no pending seek; a stored position is applied once and then cleared.
    if (playerController.pendingSeekPosition != -1) {
      playerController.seekTo(playerController.pendingSeekPosition);
      playerController.pendingSeekPosition = -1;
    }

    if (orientationListener != null) {
      orientationListener.enable();
    }
  }

  @Override
  protected void onStop() {
    // Reverses onStart so the shared player no longer calls back into, or is shown by, a stopped
    // activity.
    playerController.unregister(this);
    playerController.detach(this);
    videoContainer.removeView(webPlayer.getView());

    hideLoading();

    if (orientationListener != null) {
      orientationListener.disable();
    }

    super.onStop();
  }

  @Override
  public final void onPlayerUpdate() {
    // States not listed here, such as BUFFERING, keep the current icon.
    if (playerController.state == PlayerState.PLAYING) {
      playPauseButton.setImageResource(R.drawable.pause_black);
    } else if (playerController.state == PlayerState.ENDED) {
      playPauseButton.setImageResource(R.drawable.play_again);
    } else if (playerController.state == PlayerState.PAUSED) {
      playPauseButton.setImageResource(R.drawable.play_black);
    }

    // Toggles the controls: fully visible ones are hidden; otherwise they are shown and auto-hide
    // after 3 seconds.
    if (controlsView.getAlpha() == 1f) {
      hideControls();
    } else {
      showControls(false);
    }
  }

  /**
   * Static accessors give outside code reach to private fields and methods; each one reads or
   * writes only the given activity.
   */
  public static PlayerController getPlayerController(VideoActivity params) {
    return params.playerController;
  }

  public static ImageView getPhotoView(VideoActivity params) {
    return params.photoView;
  }

  public static ImageView getDomainLogo(VideoActivity params) {
    return params.domainLogo;
  }

  public static boolean isLiked(VideoActivity params) {
    return params.liked;
  }

  public static boolean isLessLiked(VideoActivity params) {
    return params.lessLiked;

  }

  public static SeekBar getSeekBar(VideoActivity params) {
    return params.seekBar;
  }

  /**
   * Both feedback buttons must exist in the layout here, unlike in onCreate, where each is
   * optional.
   */
  public static void setFeedbackState(VideoActivity params, boolean isMoreSelected, boolean isLessSelected) {
    params.moreButton.setChecked(isMoreSelected);
    params.lessButton.setChecked(isLessSelected);
    params.liked = isMoreSelected;
    params.lessLiked = isLessSelected;
  }

  /**
   * Always returns true. It only sets the flag saved in onSaveInstanceState and does not create or
   * enable a listener.
   */
  public static boolean enableOrientationListener(VideoActivity params) {
    return params.orientationListenerEnabled = true;
  }

  public static ImageView getPlayPauseButton(VideoActivity params) {
    return params.playPauseButton;
  }

  public static Ad getPauseListener(VideoActivity params) {
    return params.pauseListener;
  }

  public static void sendLikeDislikeFor(VideoActivity params, int t) {
    params.sendLikeDislike(t);
  }

  public static void scheduleHideFor(VideoActivity params) {
    params.scheduleHide();
  }

  /**
   * Returns the value just stored.
   */
  public static boolean setPlayWhenResumed(VideoActivity params, boolean b) {
    return params.playWhenResumed = b;
  }

  public static Ad getEndListener(VideoActivity params) {
    return params.endListener;

  }

  public static Ad getTimeListener(VideoActivity params) {
    return params.timeListener;
  }

  public static Ad getWebPlayer(VideoActivity params) {
    return params.webPlayer;
  }

  /**
   * Passes the intent given at launch, which may be null, to UrlLauncher.
   */
  public static void openUrl(VideoActivity params, String pageUrl) {
    UrlLauncher.open(params, pageUrl, params.openUrlIntent);
  }

  public static void doShowControls(VideoActivity params) {
    params.showControls(false);
  }

  public static void doHideControls(VideoActivity params) {
    params.hideControls();
  }

  public static Handler getUiHandler(VideoActivity params) {
    return params.uiHandler;
  }

  /**
   * Only drops the reference and always returns null; the listener is not disabled here.
   */
  public static OrientationListener clearOrientationListener(VideoActivity params) {
    return params.orientationListener = null;
  }
}
