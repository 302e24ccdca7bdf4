/*
 * Shows a web page opened from a feed item in a WebView, with an action bar, a bottom bar, a
 * like/dislike block and a popup menu that is built on first use. The static open method packs the
 * link, title, headers and a feedback code into an intent. onCreate reads them back, or reads a
 * saved bundle, sets up the WebView and slides the bars in. Static helpers that take the activity
 * as an argument update the progress bar, its tint from the page favicon, the like block and the
 * navigation buttons. Feedback is broadcast inside the app as integer codes, and a summary code is
 * sent once on leaving, which slides the bars out and finishes when that animation set ends.
 */
package com.yandex.zenkit.webBrowser;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yandex.zenkit.R;

import java.util.HashMap;

import zen.AdRequestBuilder;
import zen.BaseWebActivity;
import zen.BrowserLauncher;
import zen.BrowserWebChromeClient;
import zen.BrowserWebViewClient;
import zen.ColorCell;
import zen.ColorHistogram;
import zen.FeedItem;
import zen.PageColorCache;
import zen.TextHelper;
import zen.ZenListener;
import zen.ZenThemedContext;

/**
 * The activity is its own listener for clicks, popup key events, bar animations and ZenListener
 * show/hide requests, so each handler below dispatches by view id or by comparing animator
 * instances.
 */
public class ItemBrowserActivity extends BaseWebActivity implements ZenListener, View.OnClickListener, View.OnKeyListener, Animator.AnimatorListener
{
    private PopupWindow popupWindow;
    /**
     * Chosen when the popup is first built and reused on every later show.
     */
    private int popupGravity;
    @Nullable
    private View actionBar;
    private View bottomBar;
    private View menuButton;
    private CheckedTextView feedbackMoreButton;
    private CheckedTextView feedbackLessButton;
    private View likeBlock;
    private TextView cardTitleView;
    /**
     * Bar offset in pixels, read in setupAnimators; the bars slide between this distance off
     * screen and 0.
     */
    private float headerHeight;
    private TextView titleView;
    private TextView urlView;
    private ProgressBar progressBar;
    /**
     * Last reported page load progress. It is -1 before any report, and 0 to 99 means loading,
     * which decides whether stop or refresh is visible.
     */
    private int loadProgress;
    private AnimatorSet animatorSet;
    private ObjectAnimator actionBarAnimator;
    private ObjectAnimator bottomBarAnimator;
    /**
     * 1 while the bars slide in, -1 while they slide out or hide, and reset to 0 when an animation
     * ends; showBottomBar and hideBottomBar use it to ignore repeated requests.
     */
    private int animationState;
    /**
     * Link of the card that opened this screen; the like block stays visible only while the page
     * url equals it.
     */
    private String cardUrl;
    /**
     * Set when the launching intent carried FLAG_ACTIVITY_NEW_TASK; finish then sends a broadcast.
     */
    private boolean finishBroadcast;
    private boolean likeBlockEnabled;
    /**
     * Liked state last reported, so updateLikeState sends a like or unlike code only when the more
     * button differs from it.
     */
    private boolean itemLiked;
    /**
     * Created in attachBaseContext and returned by getResources, so every resource lookup in this
     * class goes through it.
     */
    private Resources localizedResources;

    /**
     * Cleared only when the launching extras carry a false start-animation flag.
     */
    private boolean startWithAnimation = true;

    @Nullable
    private View blockButton;
    @Nullable
    private View stopButton, refreshButton;
    @Nullable
    private View backwardButton, forwardButton;

    /**
     * False before the first showPopup, because the window does not exist yet.
     */
    private boolean isPopupShowing()
    {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * These static accessors let code that holds only the activity instance read the popup state
     * and the title and url views.
     */
    public static boolean isMenuPopupShowing(ItemBrowserActivity activity)
    {
        return activity.isPopupShowing();
    }

    public static TextView getUrlView(ItemBrowserActivity activity)
    {
        return activity.urlView;
    }

    public static TextView getTitleView(ItemBrowserActivity activity)
    {
        return activity.titleView;
    }

    /**
     * Builds the entry animation: the action bar slides down from -headerHeight and the bottom bar
     * up from +headerHeight, both ending at 0 and played together. animateOutAndFinish and the bar
     * callbacks reuse these animators with new values, so this must run before them.
     */
    private void setupAnimators()
    {
        final Resources r = getResources();
        headerHeight = r.getDimensionPixelSize(R.dimen.zen_browser_header_height);
        animatorSet = new AnimatorSet();

        // Layouts without an action bar animate only the bottom bar.
        if (actionBar != null)
        {
            actionBarAnimator = ObjectAnimator.ofFloat(actionBar, "TranslationY", -headerHeight, 0);
            animatorSet.play(actionBarAnimator);
        }

        bottomBarAnimator = ObjectAnimator.ofFloat(bottomBar, "TranslationY", headerHeight, 0);
        // Listening to the bottom bar animator lets onAnimationEnd set the bar GONE after it
        // slides out.
        bottomBarAnimator.addListener(this);
        animatorSet.play(bottomBarAnimator);
    }

    /**
     * Builds the popup on first use and wires its buttons to onClick. On every show it then
     * refreshes the stop/refresh, back/forward and block buttons from current state before
     * anchoring the popup to the menu button.
     */
    private void showPopup()
    {
        if (popupWindow == null)
        {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.activity_item_browser_popup, null);
            // Focusable in touch mode with onKey as listener, so the menu key closes the popup
            // while it has focus.
            layout.setFocusableInTouchMode(true);
            layout.setOnKeyListener(this);
            stopButton = layout.findViewById(R.id.stop);
            setClickListener(stopButton);
            refreshButton = layout.findViewById(R.id.refresh);
            setClickListener(refreshButton);
            backwardButton = layout.findViewById(R.id.backward);
            setClickListener(backwardButton);
            forwardButton = layout.findViewById(R.id.forward);
            setClickListener(forwardButton);
            blockButton = layout.findViewById(R.id.card_block_button);
            setClickListener(blockButton);
            setClickListener(layout.findViewById(R.id.open_browser));
            setClickListener(layout.findViewById(R.id.copy_url));

            // When the menu button sits in the bottom bar the popup opens at bottom-left;
            // otherwise it opens at top-right.
            popupGravity = (bottomBar.findViewById(R.id.menu) != null) ? (Gravity.BOTTOM | Gravity.LEFT) : (Gravity.TOP | Gravity.RIGHT);

            // The final true makes the popup focusable, so it receives key input instead of the
            // activity.
            popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        }
        updateProgressButtons();
        updateNavigationButtons();
        updateBlockButton();
        popupWindow.showAtLocation(menuButton, popupGravity, 0, 0);
    }

    /**
     * Does nothing when the popup was never built or is already hidden.
     */
    private void dismissPopup()
    {
        if (popupWindow != null && popupWindow.isShowing())
        {
            popupWindow.dismiss();
        }
    }

    /**
     * Sends a feedback code under EXTRA_UID, with the intent limited to this app's package.
     */
    private void sendLikeDislike(int likeDislikeType)
    {
        Intent intent = new Intent("zen.web.card.like_dislike");
        intent.setPackage(getPackageName());
        intent.putExtra(Intent.EXTRA_UID, likeDislikeType);
        sendBroadcast(intent);
    }

    /**
     * Shows the like block only while the given url equals the card url. Any other non-empty url
     * hides the block with INVISIBLE, keeping its space, and an empty url leaves it as it was. The
     * popup block button then follows the new state.
     */
    public static void updateLikeBlock(ItemBrowserActivity activity, final String url)
    {
        if (!AdRequestBuilder.isEmpty(url))
        {
            if (activity.cardUrl != null && url.equals(activity.cardUrl))
            {
                activity.likeBlockEnabled = true;
                activity.likeBlock.setVisibility(View.VISIBLE);
            }
            else
            {
                activity.likeBlockEnabled = false;
                activity.likeBlock.setVisibility(View.INVISIBLE);
            }
        }

        activity.updateBlockButton();
    }

    /**
     * Picks a tint for the progress bar from the page favicon: opaque pixels are sampled and
     * sorted, and the strongest histogram cell's average color is used. Greys fall back to the
     * average grey, and near-black, near-white or grey results clear the tint. A chosen color is
     * cached by page key, and a call without a favicon reuses the cached color.
     */
    public static void applyPageColor(ItemBrowserActivity activity, final String url, Bitmap favicon)
    {
        PageColorCache cache = PageColorCache.getInstance(activity);
        String blockId = PageColorCache.keyForUrl(url);
        int targetColor = 0;

        if (favicon != null)
        {
            int width = favicon.getWidth();
            int height = favicon.getHeight();
            int[] pixels = new int[width * height];
            favicon.getPixels(pixels, 0, width, 0, 0, width, height);
            // Integer division runs before the square root. A 100x100 icon gives 10000/2500 = 4,
            // step 2 and 50x50 samples, while a 32x32 icon gives 0, step 1 and every pixel.
            int side = (int) Math.sqrt(width * height / 2500);
            int step = Math.max(1, side);

            float[] hsv = new float[3];
            ColorHistogram sums = new ColorHistogram();

            for (int row = 0; row < height; row += step)
            {
                for (int column = 0; column < width; column += step)
                {
                    int pixel = pixels[row * width + column];
                    // Pixels with alpha under 230 are skipped and are not counted in totalCount.
                    if (!(Color.alpha(pixel) < 230))
                    {
                        Color.colorToHSV(pixel, hsv);
                        sums.totalCount++;

                        if (AdRequestBuilder.isAchromatic(hsv))
                        {
                            ++sums.achromaticCount;
                        }
                        else
                        {
                            ++sums.chromaticCount;
                            // Colors in the ignored range count as color but are added to no cell.
                            if (sums.ignoredRange.contains(hsv[0], hsv[1], hsv[2]))
                            {
                                ++sums.colorCount;
                            }
                            else if (hsv[2] < 0.2F)
                            {
                                ++sums.darkCount;
                            }
                            else if (AdRequestBuilder.isLowSaturation(hsv))
                            {
                                sums.greyValueSum += hsv[2];
                                ++sums.greyCount;
                            }
                            else
                            {
                                ++sums.colorCount;
                                // Every cell receives each chromatic sample, and ColorCell.add
                                // decides how much it contributes.
                                for (int i = sums.cells.size() - 1; i >= 0; i--)
                                {
                                    sums.cells.get(i).add(hsv[0], hsv[1], hsv[2]);
                                }
                            }
                        }
                    }
                }
            }

            // The highest score wins. Ties keep the higher index because the loop runs downward
            // with a strict greater-than, and a score of 0 or less never wins, which leaves the
            // index at -1.
            float mostPopulatedCellWeight = 0;
            int mostPopulatedCellIndex = -1;
            for (int i = sums.cells.size() - 1; i >= 0; i--)
            {
                float cellWeight = sums.cells.get(i).score;
                if (cellWeight > mostPopulatedCellWeight)
                {
                    mostPopulatedCellWeight = cellWeight;
                    mostPopulatedCellIndex = i;
                }
            }

            ColorCell maxCell = mostPopulatedCellIndex != -1 ? sums.cells.get(mostPopulatedCellIndex) : null;
            float[] color = null;

            if (maxCell != null)
            {
                color = new float[3];
                // A hue average of 360 or more is wrapped once, so 370 becomes 10.
                color[0] = (maxCell.weight == 0) ? 0 : maxCell.hueSum / maxCell.weight;
                if (color[0] >= 360)
                {
                    color[0] = color[0] - 360;
                }
                color[1] = (maxCell.weight > 0) ? maxCell.saturationSum / maxCell.weight : 0f;
                color[2] = (maxCell.weight > 0) ? maxCell.valueSum / maxCell.weight : 0f;
            }
            else if (sums.greyCount > 0)
            {
                color = new float[3];
                color[0] = color[1] = 0;
                // Rounds the mean grey value to an 8-bit level: a mean of 0.5 gives 128 and a
                // value of 128/255, about 0.502.
                int v = (int) ((float) sums.greyValueSum / sums.greyCount * 255F + 0.5F);
                color[2] = (float) v / 255F;
            }

            if (color == null)
            {
                targetColor = 0xFFFAFAFA;
            }
            else
            {
                if (color != null)
                {
                    float h = color[0];
                    float sPercent = color[1] * 100;
                    float vPercent = color[2] * 100;

                    // Very saturated, very bright colors in these hue bands have their saturation
                    // lowered. h=10, s=0.9, v=0.98 gives 70 percent, while h=100 with the same s
                    // and v gives 50 percent.
                    boolean redHue = h < 14 || 352 < h || (58 < h && h < 182) || (298 < h && h < 318);
                    if (redHue && sPercent > 70 && vPercent > 95)
                    {
                        sPercent = h < 14 ? sPercent - 20 : 50;
                        color[1] = sPercent / 100F;
                    }
                }

                // Low-saturation or achromatic picks snap to a dark or a light constant at a value
                // of 0.45; for example, a value of 0.3 gives the dark one.
                if (AdRequestBuilder.isLowSaturation(color) || AdRequestBuilder.isAchromatic(color))
                {
                    if (color[2] < 0.45F)
                    {
                        targetColor = 0xFF111111;
                    }
                    else
                    {
                        targetColor = 0xFFFAFAFA;
                    }
                }
                else
                {
                    targetColor = Color.HSVToColor(color);
                }
            }

            // Both grey constants become 0, which later removes the tint, and they are not cached.
            boolean greyColor = targetColor == 0xFFFAFAFA || targetColor == 0xFF111111;
            if (greyColor)
            {
                targetColor = 0;
            }
            else
            {
                // Common color should be cached by page url.
                if (blockId != null)
                {
                    // The cache is written and marked dirty only when the color changed.
                    Integer oldColor = cache.colors.get(blockId);
                    if (oldColor == null || oldColor != targetColor)
                    {
                        cache.colors.put(blockId, targetColor);
                        cache.dirty = true;
                    }
                }
            }
        }
        else if (blockId != null)
        {
            Integer oldColor = cache.colors.get(blockId);
            if (oldColor != null)
            {
                targetColor = oldColor;
            }
        }

        // Only the progress layer of a layered drawable is tinted. SRC_IN keeps the layer's shape
        // and replaces its color, and a target of 0 removes the filter.
        Drawable drawable = activity.progressBar.getProgressDrawable();
        if (drawable != null && drawable instanceof LayerDrawable)
        {
            drawable = ((LayerDrawable) drawable).findDrawableByLayerId(android.R.id.progress);
            if (drawable != null)
            {
                if (targetColor != 0)
                {
                    drawable.setColorFilter(targetColor, PorterDuff.Mode.SRC_IN);
                }
                else
                {
                    drawable.setColorFilter(null);
                }
            }
        }
    }

    private void setFeedbackChecked(boolean moreChecked, boolean lessChecked)
    {
        feedbackMoreButton.setChecked(moreChecked);
        feedbackLessButton.setChecked(lessChecked);
    }

    /**
     * Sends the summary code on leaving: 16 when less is checked, otherwise 14 or 15 for the more
     * button's state. Nothing is sent when that state matches itemLiked, so a page opened liked
     * and left checked sends nothing.
     */
    private void updateLikeState()
    {
        int likeDislikeType = 0;

        if (feedbackLessButton.isChecked())
        {
            likeDislikeType = 16;
        }
        else
        {
            boolean isLiked = feedbackMoreButton.isChecked();
            if (isLiked == itemLiked)
            {
                return;
            }
            itemLiked = isLiked;
            likeDislikeType = itemLiked ? 14 : 15;
        }

        sendLikeDislike(likeDislikeType);
    }

    private void updateBlockButton()
    {
        if (blockButton != null)
        {
            blockButton.setVisibility(likeBlockEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Stop shows while progress is 0 to 99; -1 before any report and 100 when done show refresh
     * instead.
     */
    private void updateProgressButtons()
    {
        if (stopButton != null && refreshButton != null)
        {
            if (loadProgress >= 0 && loadProgress < 100)
            {
                stopButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                stopButton.setVisibility(View.INVISIBLE);
                refreshButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Back and forward use INVISIBLE, keeping their place, when the WebView has no history in that
     * direction.
     */
    private void updateNavigationButtons()
    {
        if (backwardButton != null)
        {
            backwardButton.setVisibility(webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
        }
        if (forwardButton != null)
        {
            forwardButton.setVisibility(webView.canGoForward() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public static void refreshNavigationButtons(ItemBrowserActivity activity)
    {
        activity.updateNavigationButtons();
    }

    /**
     * A null view is skipped, so a popup layout without one of the buttons simply leaves it
     * unwired.
     */
    private void setClickListener(View view)
    {
        if (view != null) view.setOnClickListener(this);
    }

    /**
     * Guards updateLikeState so the summary code goes out once, whether leaving runs through
     * animateOutAndFinish, onPause or both.
     */
    private boolean feedbackSent = false;

    /**
     * Sends the summary feedback and stops the page. It then retargets the bar animators from
     * their current offsets to off screen and listens to the whole set, so onAnimationEnd finishes
     * the activity after 200 ms.
     */
    private void animateOutAndFinish()
    {
        if (!feedbackSent)
        {
            updateLikeState();
            feedbackSent = true;
        }
        webView.stopLoading();
        webView.onPause();

        AnimatorSet s = animatorSet;
        // Cancelling first stops a running entry animation before the animators get new start and
        // end values.
        s.cancel();
        if (actionBarAnimator != null && actionBar != null)
        {
            actionBarAnimator.setFloatValues(this.actionBar.getTranslationY(), -headerHeight);
        }
        bottomBarAnimator.setFloatValues(bottomBar.getTranslationY(), headerHeight);
        // A negative state makes onAnimationEnd set the bottom bar GONE when its animator ends.
        animationState = -1;
        s.setDuration(200L);
        // The set listener is added only here, so the end of the entry animation never calls
        // finish.
        s.addListener(this);
        s.start();
    }

    @Override
    public void onAnimationCancel(Animator animation)
    {
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        // The end of the whole set means the exit is done. The bottom bar's own end during a hide
        // or exit makes it GONE, and in every case the state returns to 0.
        if (animation == animatorSet)
        {
            finish();
        }
        else if (animation == bottomBarAnimator && animationState < 0)
        {
            bottomBar.setVisibility(View.GONE);
        }
        animationState = 0;
    }

    @Override
    public void onAnimationRepeat(Animator animation)
    {
    }

    @Override
    public void onAnimationStart(Animator animation)
    {
    }

    /**
     * Back navigates page history first and leaves only when no history remains.
     */
    @Override
    public void onBackPressed()
    {
        if (webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            animateOutAndFinish();
        }
    }

    /**
     * The menu id opens the popup; every other click dismisses it first, then dispatches by view
     * id. The feedback buttons toggle and clear the opposite button, sending 10/11 for more and
     * 12/13 for less, and block sends 17 and leaves.
     */
    @Override
    public void onClick(View view)
    {
        final int id = view.getId();
        if (id == R.id.menu)
        {
            showPopup();
            return;
        }
        else
        {
            dismissPopup();
            if (id == R.id.close)
            {
                animateOutAndFinish();
                return;
            }
            else if (id == R.id.card_feedback_more)
            {
                boolean checked = !feedbackMoreButton.isChecked();
                setFeedbackChecked(checked, false);
                sendLikeDislike(checked ? 10 : 11);
            }
            else if (id == R.id.card_feedback_less)
            {
                boolean checked = !feedbackLessButton.isChecked();
                setFeedbackChecked(false, checked);
                sendLikeDislike(checked ? 12 : 13);
            }
            else if (id == R.id.card_block_button)
            {
                sendLikeDislike(17);
                animateOutAndFinish();
            }
            else if (id == R.id.stop)
            {
                webView.stopLoading();
            }
            else if (id == R.id.refresh)
            {
                webView.reload();
            }
            else if (id == R.id.backward)
            {
                webView.goBack();
            }
            else if (id == R.id.forward)
            {
                webView.goForward();
            }
            else if (id == R.id.copy_url)
            {
                // Uses the older android.text clipboard API, which takes plain text.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(webView.getUrl());
            }
            else if (id == R.id.open_browser)
            {
                // Hands the url to an outside browser and finishes directly without the exit
                // animation; onPause still sends the summary code.
                BrowserLauncher.openUrl(this, webView.getUrl());
                finish();
            }
            else if (id == R.id.share)
            {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The share text is zen_share_msg formatted with the current url, offered through
                // a chooser.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.zen_share_msg, webView.getUrl()));
                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.zen_share)));
            }
        }
    }

    /**
     * Stores the progress and shows the bar only for 0 to 99. Popup buttons are refreshed only
     * while the popup is showing, because showPopup refreshes them each time it opens.
     */
    public static void setLoadProgress(ItemBrowserActivity activity, int progress)
    {
        activity.loadProgress = progress;
        if (progress >= 0 && progress < 100)
        {
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.progressBar.setProgress(progress);
        }
        else
        {
            activity.progressBar.setVisibility(View.INVISIBLE);
        }
        if (activity.isPopupShowing())
        {
            activity.updateProgressButtons();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Applies the themed style over the activity theme, forcing its values.
        getTheme().applyStyle(ZenThemedContext.getThemeStyle(), true);

        // Opens the favicon database in a private app directory; onDestroy closes it.
        WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());

        likeBlock = findViewById(R.id.like_block);
        menuButton = findViewById(R.id.menu);
        menuButton.setOnClickListener(this);
        final View closeButton = findViewById(R.id.close);
        if (closeButton != null)
        {
            closeButton.setOnClickListener(this);
        }
        final View shareButton = findViewById(R.id.share);
        if (shareButton != null)
        {
            shareButton.setOnClickListener(this);
        }
        actionBar = findViewById(R.id.zen_actionbar);
        bottomBar = findViewById(R.id.zen_bottombar);
        feedbackMoreButton = (CheckedTextView) findViewById(R.id.card_feedback_more);
        feedbackMoreButton.setOnClickListener(this);
        feedbackLessButton = (CheckedTextView) findViewById(R.id.card_feedback_less);
        feedbackLessButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        urlView = (TextView) findViewById(R.id.url);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        cardTitleView = (TextView) findViewById(R.id.card_title);

        ((BrowserWebView) webView).setZenListener(this);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // Enables JavaScript and DOM storage, uses a wide viewport with overview mode so pages fit
        // the width, and allows pinch zoom without on-screen controls.
        WebSettings WebSettings = webView.getSettings();
        WebSettings.setBuiltInZoomControls(true);
        WebSettings.setDisplayZoomControls(false);
        WebSettings.setJavaScriptEnabled(true);
        WebSettings.setDomStorageEnabled(true);
        WebSettings.setLoadWithOverviewMode(true);
        WebSettings.setUseWideViewPort(true);

        // Enable cache
        WebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Mixed content mode exists only from API 21; compatibility mode lets secure pages load
        // some insecure content.
        if (Build.VERSION.SDK_INT >= 21)
        {
            WebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // -1 means no progress yet, so the popup shows refresh until the first report.
        loadProgress = -1;
        if (savedInstanceState == null)
        {
            Intent intent = getIntent();
            String url = loadFromIntent(intent);
            // open puts 14 for a liked item and 1 for an unliked card; any non-zero code enables
            // the like block for this url.
            int uid = intent.getIntExtra(Intent.EXTRA_UID, 0);
            if (uid != 0)
            {
                cardUrl = url;
                likeBlockEnabled = true;
                itemLiked = uid == 14;
                feedbackMoreButton.setChecked(itemLiked);
            }
            else
            {
                cardUrl = null;
                likeBlockEnabled = false;
            }
            likeBlock.setVisibility(likeBlockEnabled ? View.VISIBLE : View.GONE);

            String title = intent.getStringExtra(Intent.EXTRA_TITLE);
            if (!AdRequestBuilder.isEmpty(title))
            {
                TextHelper.setText(titleView, title);
            }

            // open sets NEW_TASK when isTask is true.
            finishBroadcast = (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;

            // These extras come from translatedViewParams in open; getBoolean returns false when
            // the key is absent, which turns off the start animation.
            Bundle extra = intent.getBundleExtra("TRANSLATED_VIEW_PARAMS");
            if (extra != null)
            {
                if (cardTitleView != null)
                {
                    cardTitleView.setText(extra.getString("TITLE_TEXT"));
                }
                startWithAnimation = extra.getBoolean("WITH_START_ANIMATION");
            }

            // Animators are built in both branches because the exit and the bar callbacks rely on
            // them.
            setupAnimators();

            // Without the animation the bars stay at their layout position and animationState
            // stays 0.
            if (startWithAnimation)
            {
                // with animation
                animationState = 1;
                AnimatorSet s = animatorSet;
                s.setDuration(320L);
                s.start();
            }
        }
        else
        {
            // Reads back the keys written in onSaveInstanceState; a restored screen plays no entry
            // animation.
            cardUrl = savedInstanceState.getString("zenCardUrl");
            likeBlockEnabled = savedInstanceState.getBoolean("likeBlockEnabled");
            itemLiked = savedInstanceState.getBoolean("itemLiked");
            feedbackMoreButton.setChecked(savedInstanceState.getBoolean("buttonMore"));
            feedbackLessButton.setChecked(savedInstanceState.getBoolean("buttonLess"));
            setupAnimators();
            // When the WebView state was dropped on save, the saved url is loaded instead, falling
            // back to the intent's link.
            if (webView.restoreState(savedInstanceState) == null)
            {
                String url = savedInstanceState.getString("webViewUrl");
                if (AdRequestBuilder.isEmpty(url))
                {
                    loadFromIntent(getIntent());
                }
                else
                {
                    webView.loadUrl(url);
                }
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        WebIconDatabase.getInstance().close();
        super.onDestroy();
    }

    /**
     * Key listener of the popup layout: a menu key release closes the popup and consumes the
     * event.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP)
        {
            dismissPopup();
            return true;
        }
        return false;
    }

    /**
     * The menu key toggles the popup while the activity has focus.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            if (isPopupShowing())
            {
                dismissPopup();
            }
            else
            {
                showPopup();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Every way of leaving passes here: the popup closes, the WebView pauses, the color cache is
     * flushed and the summary feedback is sent once.
     */
    @Override
    protected void onPause()
    {
        dismissPopup();
        webView.onPause();
        PageColorCache.flush();
        if (!feedbackSent)
        {
            updateLikeState();
            feedbackSent = true;
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        webView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putString("zenCardUrl", cardUrl);
        outState.putBoolean("likeBlockEnabled", likeBlockEnabled);
        outState.putBoolean("itemLiked", itemLiked);
        outState.putBoolean("buttonMore", feedbackMoreButton.isChecked());
        outState.putBoolean("buttonLess", feedbackLessButton.isChecked());

        // WebView state is written and then checked. If it is absent or 400*1024 = 409600 bytes or
        // more, it is dropped and only the current url is stored, which onCreate reloads.
        webView.saveState(outState);
        byte[] savedStateBuffer = outState.getByteArray("WEBVIEW_CHROMIUM_STATE");
        if (savedStateBuffer == null || savedStateBuffer.length >= 400 * 1024)
        {
            outState.remove("WEBVIEW_CHROMIUM_STATE");
            outState.putString("webViewUrl", webView.getUrl());
        }
    }

    /**
     * Loads the intent's data string with headers from getHeaders and shows the url and title; the
     * url is returned so onCreate can keep it as the card url.
     */
    private String loadFromIntent(Intent intent)
    {
        final String url = intent.getDataString();
        final HashMap headers = getHeaders(intent);
        webView.loadUrl(url, headers);
        TextHelper.setText(urlView, url);
        final String title = intent.getStringExtra(Intent.EXTRA_TITLE);
        if (!AdRequestBuilder.isEmpty(title))
        {
            TextHelper.setText(titleView, title);
        }
        return url;
    }

    /**
     * Builds the launch intent for a feed item from openIntent's link and container size, adding
     * the title, optional headers, task flags and extra view params. Only card, card_with_image
     * and story items get a like code of 14 or 1; other types carry none, so their like block
     * stays hidden.
     */
    public static void open(Context context, FeedItem item, HashMap headers,
                                     int containerWidth, int containerHeight, boolean lazyInit, boolean isTask, Bundle translatedViewParams)
    {
        Intent intent = BaseWebActivity.openIntent(context, item.data.link,
                containerWidth, containerHeight, lazyInit, ItemBrowserActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, item.data.title);
        if (headers != null)
        {
            intent.putExtra("EXTRA_ZEN_HEADERS", headers);
        }

        final String type = item.data.type;
        if ("card".equals(type) || "card_with_image".equals(type) || "story".equals(type))
        {
            intent.putExtra(Intent.EXTRA_UID, item.liked ? 14 : 1);
        }
        if (isTask)
        {
            // CLEAR_TASK with NEW_TASK starts a fresh task, and the NEW_TASK flag later makes
            // finish broadcast.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (translatedViewParams != null)
        {
            intent.putExtras(translatedViewParams);
        }
        context.startActivity(intent);
    }

    // ZenListener implementation
    @Override
    public final void showBottomBar()
    {
        // Ignored while the bars slide in or the bar is not GONE. Otherwise the bar slides to 0 in
        // 200 ms, starting from headerHeight, or from its current offset when the state is
        // negative.
        if (animationState > 0 || bottomBar.getVisibility() != View.GONE)
        {
            return;
        }
        float fh = animationState < 0
                ? bottomBar.getTranslationY()
                : headerHeight;
        if (animationState < 0)
        {
            bottomBarAnimator.cancel();
        }
        animationState = 1;
        bottomBarAnimator.setFloatValues(fh, 0);
        bottomBarAnimator.setDuration(200L);
        bottomBar.setVisibility(View.VISIBLE);
        bottomBarAnimator.start();
    }

    @Override
    public final void hideBottomBar()
    {
        // Ignored during a slide-out or when the bar is already gone. Otherwise reverse plays the
        // animator backwards off screen, and onAnimationEnd then sets the bar GONE because the
        // state is -1.
        if (animationState < 0 || bottomBar.getVisibility() == View.GONE)
        {
            return;
        }

        if (bottomBarAnimator == null)
        {
            bottomBar.setVisibility(View.GONE);
        }
        else
        {
            animationState = -1;
            bottomBarAnimator.setDuration(200L).reverse();
        }
    }

    @Override
    protected final int getLayoutResource()
    {
        return R.layout.activity_item_browser;
    }

    @Override
    protected final int getWebViewResId()
    {
        return R.id.zen_web_view;
    }

    private final WebViewClient webViewClient = new BrowserWebViewClient(this);
    private final WebChromeClient webChromeClient = new BrowserWebChromeClient(this);

    /**
     * Returns the resources built in attachBaseContext instead of the default ones.
     */
    @Override
    public Resources getResources()
    {
        return localizedResources;
    }

    /**
     * Sets the exit transition after super.finish; a NEW_TASK launch also broadcasts an action
     * named after the package.
     */
    @Override
    public void finish()
    {
        super.finish();

        overridePendingTransition(0, R.anim.webview_to_card);
        if (finishBroadcast)
        {
            sendBroadcast(new Intent(getPackageName() + ".BROWSER_FINISHED"));
        }
    }

    /**
     * Resources are built from the base context before it is attached, so they exist for every
     * getResources call made during onCreate.
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        this.localizedResources = ZenThemedContext.createResources(newBase);
        super.attachBaseContext(newBase);
    }
}
