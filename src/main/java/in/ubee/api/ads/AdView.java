package in.ubee.api.ads;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import in.ubee.android.R;
import in.ubee.api.InitSource;
import com.nornera.android.ads.core.AdClickUrl;
import in.ubee.api.ads.core.AdContentView;
import in.ubee.api.ads.core.AdLoader;
import in.ubee.api.exception.AdvertisementRequestException;
import com.nornera.android.ads.core.AdResult;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.profile.UserProfile;
import com.nornera.android.ads.core.AdRequestCallback;
import com.nornera.android.ads.private_.AdRequestParams;
import in.ubee.private_.AdRequestValidator;
import com.nornera.android.core.util.Validator;
import com.nornera.android.ads.private_.VisualizationManager;
import com.nornera.android.core.util.InvalidatableRunnable;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.log.DevLogger;
import in.ubee.private_.ErrorLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdView extends AdContentView {

    // Config
    public static final int TIMEOUT_MIN = 5;
    public static final int AUTO_REFRESH_DISABLED = 0;
    public static final int AUTO_REFRESH_INTERVAL_MAX = 120;
    protected static final boolean LOAD_ON_ATTACH_DEFAULT_VALUE = false;
    private static final int TIMEOUT = 7;

    // Static
    public static final String TAG = Logger.makeTag("AdView");
    /**
     * In strict mode the minimum interval is 30 s, otherwise 10 s; the default and the request
     * spacing both follow it.
     */
    public static final int AUTO_REFRESH_INTERVAL_MIN = InitSource.isStrictMode() ? 30 : 10;
    public static final int AUTO_REFRESH_INTERVAL_DEFAULT = AUTO_REFRESH_INTERVAL_MIN;
    private static final long AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS = AUTO_REFRESH_INTERVAL_MIN * 1000;

    // State
    private boolean mVisible;
    private boolean mLoadOnAttach;
    private LoadState mLoadState;
    private int mAutoRefreshInterval;

    // Listeners
    private OnClickListener mOnClickListener;
    private AdViewListener mAdViewListener;
    private BroadcastReceiver mScreenStateReceiver;

    private VisualizationManager mAdVisualizationManager;
    private AdRefresher mAdRefresher;
    private AdRequest mAdRequest;

    // Timers
    private long mRequestStartedTimestamp;
    private long mRequestCompletedTimestamp;

    //region Constructor
    public AdView(final Context context) {
        super(context);
        init(context, null);
    }

    public AdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AdView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    public AdView(final Context context, final AttributeSet attrs, final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Initialise this {@link AdView}.
     * This method will be called even if the AdView is created from XML.
     */
    private void init(final Context context, final AttributeSet attrs) {
        // In the layout editor no state is set up, so the other fields stay at their defaults.
        if (isInEditMode()) {
            return;
        }

        mLoadOnAttach = LOAD_ON_ATTACH_DEFAULT_VALUE;
        mAutoRefreshInterval = AUTO_REFRESH_INTERVAL_DEFAULT;
        // The refresher is built before the XML attributes are read, because
        // setAutoRefreshInterval calls into it.
        mAdRefresher = new AdRefresher(this);
        mLoadState = LoadState.UNLOADED;

        // Set properties from the XML
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ubAdView);
            setLoadOnAttach(array.getBoolean(R.styleable.ubAdView_ubLoadOnAttach,
                    LOAD_ON_ATTACH_DEFAULT_VALUE));
            setAutoRefreshInterval(array.getInteger(R.styleable.ubAdView_ubAutoRefreshInterval,
                    AUTO_REFRESH_INTERVAL_DEFAULT));
            array.recycle();
        }
        // Sets the starting visibility so onVisibilityChanged reacts only to real changes.
        mVisible = getVisibility() == View.VISIBLE;
    }
    //endregion

    //region Broadcast Receiver for pause/resume refresh for locked screen
    private void registerScreenStateBroadcastReceiver() {
        if (Validator.isValidSDKVersion()) {
            try {
                // At most one receiver is registered, and only while auto-refresh is on and the
                // view is attached.
                if (mScreenStateReceiver == null && isAutoRefreshEnabled()
                        && isAttachedToTheWindow()) {
                    mScreenStateReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(final Context context, final Intent intent) {
                            // Screen events are ignored while the view is not shown, so a hidden
                            // view does not resume refreshing on unlock.
                            if (!isShown() || intent == null) {
                                return;
                            }

                            String action = intent.getAction();
                            // Refresh resumes on user unlock rather than screen-on, so it stays
                            // paused while the lock screen is showing.
                            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                                mAdRefresher.resumeRefresh();
                            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                                mAdRefresher.pauseRefresh();
                            }
                        }
                    };

                    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                    filter.addAction(Intent.ACTION_USER_PRESENT);
                    getContext().registerReceiver(mScreenStateReceiver, filter);
                }
            } catch (Throwable e) {
                ErrorLogger.log(TAG, e, InitSource.Feature.ADS);
            }
        }
    }

    private void unregisterScreenStateBroadcastReceiver() {
        if (mScreenStateReceiver != null) {
            try {
                getContext().unregisterReceiver(mScreenStateReceiver);
                // Cleared only after a successful unregister; if that throws, the field keeps the
                // receiver and registering again is skipped.
                mScreenStateReceiver = null;
            } catch (Exception ignore) { /* Ignored */ }
        }
    }
    //endregion

    //region Validators and Verifiers
    @Override
    protected final void onVisibilityChanged(@NonNull final View changedView,
            final int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (!isInEditMode() && Validator.isValidSDKVersion()) {
            // Only changes between visible and not visible act, so repeated calls with the same
            // state do not re-register or restart timers.
            if (!mVisible && visibility == VISIBLE) {
                mVisible = true;
                registerVisualization();
                mAdRefresher.resumeRefresh();
            } else if (mVisible && visibility != VISIBLE) {
                mVisible = false;
                mAdRefresher.pauseRefresh();
            }
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode()) {
            if (Validator.isValidSDKVersion()) {
                registerVisualization();
                registerScreenStateBroadcastReceiver();
            }

            // Loads on attach only the first time; a later reattach after a load or error does not
            // request again.
            if (mLoadState == LoadState.UNLOADED && mLoadOnAttach) {
                // The load on attach is posted with a delay instead of run inline from
                // onAttachedToWindow.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAd(AdRequest.defaultRequest(getContext()));
                    }
                }, 50);
            }
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (Validator.isValidSDKVersion()) {
            unregisterScreenStateBroadcastReceiver();
            mAdRefresher.pauseRefresh();
        }
    }
    //endregion

    //region Ad Loading
    /**
     * Call this method to load an ad to this {@link AdView}.<br>
     * The ad is only shown when the SDK downloads it and notifies its ready.<br>
     * <br>
     * <b>Notes:</b><br>
     * 1. After the {@link AdView} successfully downloads and shows an ad, it starts the
     * auto-refresh timer with the configured auto-refresh interval.<br>
     * 2. If this method is called before {@link #AUTO_REFRESH_INTERVAL_MIN} seconds have passed
     * since the last completed request, the request is delayed until that time is reached.
     */
    public final void loadAd() {
        AdRequest request = null;
        if (InitSource.Feature.ADS.isEnabled()) {
            request = new AdRequest();
            request.setUserProfile(UserProfile.getSavedProfile(getContext()));
        }
        loadAd(request);
    }

    /**
     * Call this method to load an ad to this {@link AdView}.<br>
     * The ad is only shown when the SDK downloads it and notifies its ready.<br>
     * <br>
     * <b>Notes:</b><br>
     * 1. After the {@link AdView} successfully downloads and shows an ad, it starts the
     * auto-refresh timer with the configured auto-refresh interval.<br>
     * 2. If this method is called before {@link #AUTO_REFRESH_INTERVAL_MIN} seconds have passed
     * since the last completed request, the request is delayed until that time is reached.
     */
    public final void loadAd(final AdRequest adRequest) {
        DevLogger.i("AdView is loading" + ((adRequest != null) ? ". " + adRequest : ""));
        // Update time of first request attempt
        mRequestStartedTimestamp = SystemClock.elapsedRealtime();
        if (checkForErrorsBeforeLoading()) {
            // Any pending refresh is cancelled first so a manual load and a timer cannot both fire
            // a request.
            mAdRefresher.pauseRefresh();
            // The request is stored so timer-driven refreshes repeat the same parameters.
            mAdRequest = adRequest;
            // Requests are spaced by at least the minimum refresh interval. Example: with a 10 s
            // minimum and the last request finished 4 s ago, the load is rescheduled to run in 6 s
            // rather than sent now.
            if (TimeUtils.hasElapsedEnoughTime(mRequestCompletedTimestamp, SystemClock.elapsedRealtime(), AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS)) {
                mLoadState = LoadState.LOADING;
                requestAd(new AdRequestParams(getType(), mAdRequest, TIMEOUT));
            } else {
                // Elapsed time uses the monotonic clock, matching how the completion timestamp is
                // taken.
                long timeDifference = SystemClock.elapsedRealtime() - mRequestCompletedTimestamp;
                long remainingMillis = AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS - timeDifference;
                // When the refresh timer may not start (auto-refresh off, view hidden or detached),
                // the load is still posted to run once the spacing has passed.
                if (!mAdRefresher.scheduleRefresh(remainingMillis)) {
                    ThreadPool.executeInMainAt(new Runnable() {
                        @Override
                        public void run() {
                            loadAd(mAdRequest);
                        }
                    }, remainingMillis, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    private boolean checkForErrorsBeforeLoading() {
        boolean shouldLoad = false;
        // Once destroyed the view rejects every load and reports REQUEST_INVALID.
        if (mLoadState == LoadState.DESTROYED) {
            DevLogger.e("AdView.loadAd() failed. AdView already destroyed");
            notifyAdError(AdError.REQUEST_INVALID);
        } else if (!Validator.isValidSDKVersion()) {
            mLoadState = LoadState.ON_AD_ERROR;
            notifyAdError(AdError.INVALID_SDK_VERSION);
        } else if (mLoadState != LoadState.LOADING) { // If not already loading
            if (!InitSource.Feature.ADS.isEnabled()) { // If ads were not initialized
                DevLogger.e("AdView.loadAd() failed. " +
                        "The SDK is in a invalid state. Check the log for the error that caused it");
                mLoadState = LoadState.ON_AD_ERROR;
                notifyAdError(AdError.INTERNAL_ERROR);
            } else { // The SDK is in the right state to load an AD
                try {
                    AdRequestValidator.validate(this);
                    shouldLoad = true;
                } catch (AdvertisementRequestException e) {
                    DevLogger.e("AdView.loadAd() failed. " + "Invalid request with error: "
                            + e.getFormattedMessage());
                    mLoadState = LoadState.ON_AD_ERROR;
                    notifyAdError(AdError.REQUEST_INVALID);
                }
            }
        }
        return shouldLoad;
    }

    private void requestAd(AdRequestParams adRequestParams) {
        AdLoader.load(new AdRequestCallback(getContext(), adRequestParams) {

            @Override
            public void onSuccess(Advertisement adContent) {
                if (mLoadState == LoadState.DESTROYED) {
                    return;
                }
                AdView.this.loadFrom(adContent);
            }

            @Override
            public void onError(AdError adError) {
                if (mLoadState == LoadState.DESTROYED) {
                    return;
                }
                // Errors count as completed requests too, so the minimum spacing and the refresh
                // timer also apply after a failure.
                mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
                AdView.this.notifyAdError(adError);
                // The state is set to ON_AD_ERROR before scheduling, since canRefresh only starts
                // a timer in LOADED or ON_AD_ERROR.
                mLoadState = LoadState.ON_AD_ERROR;
                mAdRefresher.scheduleRefresh();
            }
        });
    }

    @Override
    protected final void onAdReadyToBeShown(Advertisement adContent) {
        // The completion time is recorded before scheduling the refresh so a following loadAd
        // measures spacing from this ad.
        mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
        mAdVisualizationManager = new VisualizationManager(adContent);
        // LOADED must be set before registerVisualization and scheduleRefresh, since both check
        // it.
        mLoadState = LoadState.LOADED;
        notifyAdViewReady();

        registerVisualization();
        mAdRefresher.scheduleRefresh();
    }

    @Override
    protected void onAdClick(Advertisement adContent, AdClickUrl adClick) {
        // Clicks are ignored until an ad has been made ready to show.
        if (mAdVisualizationManager != null) { // Ad is ready to be shown
            if (mOnClickListener != null) {
                mOnClickListener.onClick(this);
            }

            AdActivity.startActivityToManageAdClick(getContext(), adContent, adClick);
            notifyOnAdLeftApplication();
        }
    }
    //endregion

    //region Visualization of Ad by location and Lifecycle
    private void registerVisualization() {
        // Registers a visualization only for a loaded ad that is attached, shown and online;
        // called from attach, visibility and resume so whichever comes last triggers it.
        if (mLoadState == LoadState.LOADED &&  // if ad is loaded then it can be shown
                mAdVisualizationManager != null && // if AdView content can be shown
                isAttachedToTheWindow() && // if it is attach to the window
                isShown() && // if it is currently shown
                NetworkAccessTools.isNetworkAvailable(getContext())) { // if an Internet connection is available
            mAdVisualizationManager.registerImpression(getContext());
        }
    }

    /**
     * The AdView has features that support this method.
     * For the auto-refresh and ad check feature to work correctly this method must be called.
     */
    public void onResume() {
        if (Validator.isValidSDKVersion()) {
            DevLogger.i("AdView onResume method");
            registerVisualization();
            mAdRefresher.resumeRefresh();
        }
    }

    /**
     * The AdView has features that support this method.
     * For the auto-refresh and ad check feature to work correctly this method must be called.
     */
    public void onPause() {
        if (Validator.isValidSDKVersion()) {
            DevLogger.i("AdView onPause method");
            mAdRefresher.pauseRefresh();
        }
    }

    /**
     * The AdView has features that support this method. <br>
     * <br>
     * Stops the auto-refresh, unregisters the screen state receiver and hides this
     * {@link AdView}. After this call no more ads can be loaded.
     */
    public void onDestroy() {
        if (Validator.isValidSDKVersion()) {
            DevLogger.i("AdView onDestroy method");
            // DESTROYED is set first so any load that runs later is rejected by
            // checkForErrorsBeforeLoading.
            mLoadState = LoadState.DESTROYED;
            mAdRefresher.pauseRefresh();
            setAutoRefreshDisabled();
            unregisterScreenStateBroadcastReceiver();
            setVisibility(View.GONE);
        }
    }
    //endregion

    //region Listeners
    @Override
    protected final void onAdErrorReceived(AdError adError) {
        notifyAdError(adError);
    }

    /**
     * Register a callback to be invoked when {@link AdView} is clicked on.
     *
     * @param l The callback that will run
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    /**
     * Sets a listener to receive events for this {@link AdView}.
     *
     * @param adViewListener The listener to use for callbacks from this {@link AdView}.
     */
    public final void setAdListener(AdViewListener adViewListener) {
        mAdViewListener = adViewListener;
    }
    //endregion

    //region Properties Getters and Setters
    public final boolean isLoaded() {
        return mLoadState == LoadState.LOADED;
    }

    public final boolean isLoading() {
        return mLoadState == LoadState.LOADING;
    }

    /**
     * Change the default value that specify when it should load the ad.<br>
     * By default this is {@value #LOAD_ON_ATTACH_DEFAULT_VALUE}. When enabled,
     * the ad is loaded when the {@link AdView} is attached to the window.
     * <p/>
     * <b>Note:</b>To load an ad you can also call {@link #loadAd()}.
     */
    public void setLoadOnAttach(boolean loadOnAttach) {
        this.mLoadOnAttach = loadOnAttach;
    }

    /**
     * @return Value in seconds how often {@link AdView} refreshes the content
     */
    public int getAutoRefreshInterval() {
        return mAutoRefreshInterval;
    }

    /**
     * @return True if auto-refresh is enabled. False otherwise
     */
    public boolean isAutoRefreshEnabled() {
        return mAutoRefreshInterval != AUTO_REFRESH_DISABLED;
    }

    public void setAutoRefreshDisabled() {
        setAutoRefreshInterval(AUTO_REFRESH_DISABLED);
    }

    /**
     * Change the default value for auto-refresh.
     *
     * @param autoRefreshInterval Min value is {@value #AUTO_REFRESH_INTERVAL_MIN} seconds.
     *                            Max value is {@value #AUTO_REFRESH_INTERVAL_MAX} seconds.
     *                            Default value is {@value #AUTO_REFRESH_INTERVAL_DEFAULT} seconds.
     *                            To disable use the {@value #AUTO_REFRESH_DISABLED} value.
     */
    public void setAutoRefreshInterval(int autoRefreshInterval) {
        // Zero or a negative value turns refresh off; a positive value is clamped to the min and
        // max. Example: 5 becomes the minimum and 300 becomes 120.
        if (autoRefreshInterval <= 0) {
            mAutoRefreshInterval = AUTO_REFRESH_DISABLED;
            mAdRefresher.pauseRefresh();
        } else if (autoRefreshInterval < AUTO_REFRESH_INTERVAL_MIN) {
            mAutoRefreshInterval = AUTO_REFRESH_INTERVAL_MIN;
        } else if (autoRefreshInterval > AUTO_REFRESH_INTERVAL_MAX) {
            mAutoRefreshInterval = AUTO_REFRESH_INTERVAL_MAX;
        } else {
            mAutoRefreshInterval = autoRefreshInterval;
        }

        // Enabling refresh may now allow the screen receiver; turning it off does not unregister
        // an existing one.
        registerScreenStateBroadcastReceiver();
    }

    @Deprecated
    public int getTimeout() {
        return TIMEOUT;
    }

    @Deprecated
    public void setTimeout(int timeout) {
    }

    //endregion

    public long getAutoRefreshIntervalInMillis() {
        return TimeUnit.SECONDS.toMillis(getAutoRefreshInterval());
    }

    /**
     * Force an ad to be loaded to this {@link AdView}.
     * <br>
     * <b>Note:</b><br>
     * Calling this manually from the developer is not recommended.
     * To properly load an ad please call {@link #loadAd(AdRequest)}
     */
    @Override
    public void loadFrom(AdResult ad) {
        super.loadFrom(ad);
    }

    //region Notification
    protected final void notifyAdViewReady() {
        DevLogger.i("AdView is ready");
        // Listener callbacks always run on the UI thread, wherever the notification starts.
        ThreadPool.executeInMain(new Runnable() {
            @Override
            public void run() {
                // Check if the listener is active and notify the Listener
                if (mAdViewListener != null) {
                    mAdViewListener.onAdViewReady(AdView.this);
                }
            }
        });
    }

    protected final void notifyAdError(final AdError adError) {
        DevLogger.e("AdView error: " + adError);
        ThreadPool.executeInMain(new Runnable() {
            @Override
            public void run() {
                // Check if the listener is active and notify the Listener
                if (mAdViewListener != null) {
                    mAdViewListener.onAdError(AdView.this, adError);
                }
            }
        });
    }

    private void notifyOnAdLeftApplication() {
        ThreadPool.executeInMain(new Runnable() {
            @Override
            public void run() {
                // Check if the listener is active and Notify the Listener
                if (mAdViewListener != null) {
                    mAdViewListener.onAdLeftApplication(AdView.this);
                }
            }
        });
    }
    //endregion

    /**
     * Private module for controlling AdView refresh.
     */
    static class AdRefresher {

        private long scheduledAtMillis;
        private long refreshIntervalMillis;
        /**
         * Held weakly so a pending refresh task does not keep a discarded AdView alive.
         */
        private WeakReference<AdView> viewRef;
        private AtomicBoolean scheduled = new AtomicBoolean(false);
        private InvalidatableRunnable refreshTask;

        public AdRefresher(AdView adView) {
            refreshIntervalMillis = adView.getAutoRefreshIntervalInMillis();
            viewRef = new WeakReference<AdView>(adView);
        }

        public boolean scheduleRefresh() {
            final AdView adView = viewRef.get();
            return adView != null && scheduleRefresh(adView.getAutoRefreshIntervalInMillis());
        }

        public boolean scheduleRefresh(long refreshIntervalMillis) {
            boolean started = startTimer(refreshIntervalMillis);
            if (started) {
                // The stored interval is only replaced when the timer really started, so a refused
                // start leaves the remaining time from the last pause intact.
                this.refreshIntervalMillis = refreshIntervalMillis;
                DevLogger.i("AdView refresh was started. Will refresh in " +
                        refreshIntervalMillis + "ms.");
            }
            return started;
        }

        public boolean resumeRefresh() {
            // Resumes with whatever remains from the last pause, not the full configured interval.
            boolean started = startTimer(refreshIntervalMillis);
            if (started) {
                DevLogger.i("AdView refresh was resumed. Will refresh in " +
                        refreshIntervalMillis + "ms.");
            }
            return started;
        }

        public boolean pauseRefresh() {
            boolean cancelled = cancelTimer();
            // Remaining time is only recomputed when a timer was actually pending; pausing an idle
            // refresher leaves refreshIntervalMillis unchanged.
            if (cancelled) {
                long elapsedMillis = SystemClock.elapsedRealtime() - scheduledAtMillis;
                // Keeps only the remaining time, never below zero. Example: a 30000 ms timer
                // paused after 12000 ms leaves 18000 ms, which resumeRefresh then uses.
                refreshIntervalMillis = Math.max(0, refreshIntervalMillis - elapsedMillis);
                DevLogger.i("AdView refresh was paused " +
                        refreshIntervalMillis + "ms before refreshing.");
            }
            return cancelled;
        }

        /**
         * Starts a one-shot refresh only if the view can refresh now and no timer is pending; the
         * compareAndSet makes a second start while one is scheduled return false instead of
         * stacking tasks.
         */
        private boolean startTimer(long refreshIntervalMs) {
            if (!canRefresh(viewRef.get()) || !scheduled.compareAndSet(false, true)) {
                return false;
            }
            refreshTask = new InvalidatableRunnable() {
                @Override
                public void invalidatableRun() {
                    // Clears the flag before reloading, so a scheduleRefresh from the resulting
                    // load or error can arm a new timer.
                    scheduled.set(false);
                    AdView adView = viewRef.get();
                    // Uses the looser check here: after an error the reload still runs even if the
                    // view is hidden or detached, while a loaded view must still be shown and
                    // attached.
                    if (canRefreshWhenHidden(adView)) {
                        adView.loadAd(adView.mAdRequest);
                    } else {
                        DevLogger.i("AdView refresh was canceled. AdView is not visible.");
                    }
                    refreshTask = null;
                }
            };
            ThreadPool.executeInMainAt(refreshTask, refreshIntervalMs, TimeUnit.MILLISECONDS);
            // The scheduling time is kept so pauseRefresh can work out how much of the interval is
            // left.
            scheduledAtMillis = SystemClock.elapsedRealtime();
            return true;
        }

        private boolean cancelTimer() {
            // Only the caller that flips the flag from true to false cancels the task, so a
            // concurrent cancel or a firing task cannot cancel twice.
            if (scheduled.compareAndSet(true, false)) {
                if (refreshTask != null) {
                    refreshTask.invalidate();
                    refreshTask = null;
                }
            } else {
                return false;
            }
            return true;
        }

        /**
         * Check if this {@link AdView} can be refreshed:<br>
         * 1. The {@link AdView#isShown()} returns {@code true}, meaning the
         * {@link AdView} is currently in the screen<br>
         * 2. The {@link AdView#isAttachedToTheWindow()} returns {@code true}, meaning
         * the {@link AdView} is attached to the window<br>
         * 3. If auto-refresh is enabled<br>
         * 4. If {@link Connectivity#isConnected(Context)} returns {@code true}, meaning
         * the device has Internet connectivity<br>
         * 5. If ad or error was already received
         */
        private static boolean canRefresh(@Nullable AdView adView) {
            // Timers start only after a load has finished with an ad or an error, so no refresh is
            // scheduled while the first request is pending or before any load.
            return adView != null
                    && adView.isShown()  // If visible to the user
                    && adView.isAttachedToTheWindow() // If attached to a parent
                    && adView.isAutoRefreshEnabled() // If auto-refresh is enabled
                    && NetworkAccessTools.isNetworkAvailable(adView.getContext()) // If there is Internet connectivity
                    && (adView.mLoadState == LoadState.LOADED
                    || adView.mLoadState == LoadState.ON_AD_ERROR);
        }

        /**
         * Checked when the refresh timer fires: requires connectivity and, unless the last
         * load ended with an error, that the {@link AdView} is shown and attached.
         */
        private static boolean canRefreshWhenHidden(@Nullable AdView adView) {
            return adView != null
                    && NetworkAccessTools.isNetworkAvailable(adView.getContext())
                    && ((adView.isShown() && adView.isAttachedToTheWindow())
                    || adView.mLoadState == LoadState.ON_AD_ERROR);
        }

    }

    private enum LoadState {
        UNLOADED,
        LOADING,
        LOADED,
        ON_AD_ERROR,
        DESTROYED
    }
}
