/*
 * Manages one native-ad instance per placement id, loads ad entries for it in the background, and
 * binds a loaded entry's fields onto a layout supplied by the caller. get() hands out the shared
 * instance from a static map. load() validates its input and marks the instance as loading; then,
 * on a TaskRunner thread, it requests entries through AdManager's client, optionally pre-caches
 * each one, and posts the start and result callbacks to the main thread. populateNativeAdLayout()
 * caches an entry's assets when needed, then fills the layout views and wires click, impression
 * and video-completion reporting back to the instance found by the entry's placement id. The
 * static dispose() drops an idle instance from the map.
 */
package ly.persona.sdk;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.persona.sdk.util.CollectionUtils;
import ly.persona.sdk.util.DeviceInfo;
import ly.persona.sdk.util.TaskRunner;
import ly.persona.sdk.util.ViewUtils;
import ly.persona.sdk.listener.NativeAdListener;
import ly.persona.sdk.model.NativeAdConfig;
import ly.persona.sdk.model.NativeDataSet;
import ly.persona.sdk.model.PersonaError;

public class NativeAd extends AdBase<NativeAd, NativeAdListener> {

    static final String TAG = "NativeAd";

    /**
     * Shared registry of instances keyed by placement id. get() adds to it and the static
     * dispose() removes from it, so repeated get() calls with the same id return the same object
     * along with its loaded state.
     */
    private static final Map<String, NativeAd> adsByPlacementId = new HashMap<>();

    @VisibleForTesting
    protected NativeAdData mNative;

    /**
     * Null means unset, and the first load() then fills it from the campaign count, so a
     * setPreCaching() call made before loading takes precedence. Example: load() with no prior
     * setting yields true; load(3) yields false.
     */
    private Boolean preCaching;
    /**
     * Sent with every native request. setCreativeType() accepts only "all", "image" or "video", in
     * any case.
     */
    private String creativeType = "all";

    @VisibleForTesting
    protected NativeAd() {
    }

    /**
     * Returns the instance registered for placementId, creating and registering it on first use. A
     * null id is mapped to the empty string so the lookup cannot fail on it; load() then rejects
     * that instance because its id is empty. The map is checked once without a lock and again
     * inside the lock on CampaignAd.class, so two callers racing on a new id end up sharing one
     * registered instance.
     */
    public static NativeAd get(@NonNull final String placementId) {
        // make sure we won't crash
        String placementIdToUse = placementId;
        if (placementId == null) {
            placementIdToUse = "";
        }
        NativeAd localInstance = adsByPlacementId.containsKey(placementIdToUse) ? adsByPlacementId.get(placementIdToUse) : null;
        if (localInstance == null) {
            synchronized (CampaignAd.class) {
                // Recheck if another thread created the ad since we blocked
                localInstance = adsByPlacementId.containsKey(placementIdToUse) ? adsByPlacementId.get(placementIdToUse) : null;
                if (localInstance == null) {
                    // Create instance
                    localInstance = new NativeAd();
                    localInstance.setAdId(placementIdToUse);
                    // register in static storage
                    adsByPlacementId.put(placementIdToUse, localInstance);
                }
            }
        }
        return localInstance;
    }

    @Override
    public void load() {
        // Defaults to one campaign, which also turns pre-caching on if it was never set.
        load(1);
    }

    @RequiresPermission("android.permission.INTERNET")
    public void load(int numOfCampaigns) {
        // Decided before clamping, so load(0) leaves pre-caching off even though one campaign is
        // then requested.
        if (preCaching == null) {
            preCaching = numOfCampaigns == 1;
        }
        if (numOfCampaigns < 1) {
            numOfCampaigns = 1;
            onFailed(PersonaError.create(1, "numOfCampaigns should be > 0"));
        }
        if (numOfCampaigns > 5) {
            numOfCampaigns = 5;
            onFailed(PersonaError.create(1, "numOfCampaigns should be <= 5"));
        }
        final int number = numOfCampaigns;
        // Each guard below reports through onFailed and starts no work. Only startLoading()
        // changes state, so these earlier failures leave the loading flag untouched.
        if (!Personaly.isInitialized()) {
            onFailed(PersonaError.create(1, "You should initialize sdk first."));
        } else if (TextUtils.isEmpty(this.getAdId())) {
            onFailed(PersonaError.create(1, "placementId should not be empty."));
        } else if (!startLoading()) {
            onFailed(PersonaError.create(5, "This ad is loading now, please wait some while"));
        } else {

            // The network check, request and caching run off the caller's thread, and listener
            // callbacks are posted back to the main looper.
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (NetworkChecker.isConnected(Personaly.getContext())) {
                            AdManager manager = AdManager.getInstance();
                            // The loading flag was set by startLoading(), so it must be cleared
                            // here; otherwise every later load() would be refused as still
                            // loading.
                            if (!manager.isInitialized()) {
                                setLoading(false);
                                onFailed(PersonaError.create(1, "You should initialize sdk first."));
                                return;
                            }

                            final Handler handler = new Handler(Looper.getMainLooper());
                            // Posted before loadNatives() runs, so on the main thread
                            // onAdStartLoading is queued ahead of the result callback posted
                            // afterwards.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    NativeAdListener listener = getListener();
                                    if(listener!=null) {
                                        listener.onAdStartLoading();
                                    }
                                }
                            });
                            // load
                            loadNatives(number);

                            // The outcome is judged by isLoaded() at the moment this runs on the
                            // main thread. onFinish() in loadNatives() sets that flag from whether
                            // any attempt found entries. A listener missing at that moment gets
                            // neither callback.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    NativeAdListener listener = getListener();
                                    if(listener!=null) {

                                        if(isLoaded()) {
                                            listener.onAdLoaded();

                                            // prepare native data
                                            List<NativeDataSet> nativeDataSets = getNativeDataSet();
                                            listener.onNativeDataSetLoaded(nativeDataSets);
                                        } else {
                                            listener.onAdFailed(new RuntimeException("No ads available now"));
                                        }
                                    }
                                }
                            });

                        } else {
                            // With no network, both flags are reset so the instance can be loaded
                            // again, and the failure is reported with code 3.
                            setLoading(false);
                            setLoaded(false);

                            onFailed(PersonaError.create(3, "No network"));
                        }

                    } catch (Throwable e) {
                        // Any throwable from the check, the request or caching resets both flags
                        // the same way and is reported with code 2 carrying the cause.
                        setLoading(false);
                        setLoaded(false);

                        onFailed(PersonaError.create(2, "loadAd", e));
                    }
                }
            });
        }
    }

    /**
     * Synchronized so that checking and setting the loading flag happen as one step across
     * concurrent load() calls on the same instance. Returns false when a load is already in
     * progress.
     */
    private synchronized boolean startLoading() {
        if (isLoading()) {
            return false;
        }
        setLoading(true);
        return true;
    }

    /**
     * Runs a LoadTask whose execute() is given 3, retrying while no attempt has succeeded. A
     * successful attempt stores the result in mNative, optionally caches each entry and stamps it
     * with this placement id. onFinish() then clears the loading flag and sets loaded to the
     * success flag.
     */
    private void loadNatives(final int numOfCampaigns) {
        new LoadTask<NativeAdData>() {

            @Override
            void onStart() {
                NativeAd.this.setLoading(true);
                // Reset before any attempt so that data from a previous load is never reported if
                // this one fails.
                succeeded = false;
                NativeAd.this.mNative = null;
            }

            @Override
            boolean shouldRetry() {
                return !succeeded;
            }

            @Override
            void attempt() {
                // A response kept from an earlier attempt is reused, so a retry does not issue
                // another request once any non-null response has been stored.
                NativeAdData tNative = getResult();
                if (tNative== null) {
                    tNative = AdManager.getInstance().
                            client.requestNative(getAdId(), numOfCampaigns, creativeType
                                    , new ArrayList<String>());

                    // On a null response nothing is stored and succeeded stays false, so the next
                    // retry makes a fresh request.
                    if (tNative== null) return;

                    setResult(tNative);
                }

                // Only a non-empty entry list counts as success; an empty one leaves mNative null
                // and succeeded false.
                if (CollectionUtils.isNotEmpty(tNative.entries)) {
                    NativeAd.this.mNative = tNative;
                    logTest("Got Native entity");

                    for (NativeAdData.NativeEntry entry : tNative.entries) {
                        // Pre-caching passes 3 as the second argument, whereas
                        // populateNativeAdLayout() passes 1 for entries that were not cached in
                        // advance.
                        if (NativeAd.this.preCaching) {
                            logTest("Try to cache native ad");
                            NativeCacheManager.cache(entry, 3);
                        }

                        // populateNativeAdLayout() later uses this stamped placement id to find
                        // this instance again through get().
                        entry.placementId = getAdId();
                    }
                    succeeded = true;
                }
            }

            @Override
            void onFinish() {
                NativeAd.this.setLoading(false);
                // Loaded becomes false when no attempt succeeded, which the result callback in
                // load() turns into onAdFailed.
                NativeAd.this.setLoaded(succeeded);
                String message = NativeAd.this.isLoaded() ? "Native caching is finished" : "Native caching failed";
                logTest(message);
            }

        }.execute(3);
    }

    /**
     * Unrecognised or empty values are ignored and the previous type is kept. The value is stored
     * with the casing passed, so "Video" stays "Video".
     */
    public NativeAd setCreativeType(String type) {
        if (!TextUtils.isEmpty(type)) {
            if (type.equalsIgnoreCase("all")
                    || type.equalsIgnoreCase("image")
                    || type.equalsIgnoreCase("video")) {
                this.creativeType = type;
            }
        }
        return this;
    }

    /**
     * Passing null restores the default, in which the next load() decides from the campaign count.
     */
    public NativeAd setPreCaching(Boolean preCaching) {
        this.preCaching = preCaching;
        return this;
    }

    public boolean isPreCaching() {
        // Reports false while the setting is unset.
        return this.preCaching == null ? false : this.preCaching;
    }

    /**
     * Returns a new list on each call, empty when nothing is loaded. The list holds the same entry
     * objects as mNative, so changes such as the clicked flag are visible through both.
     */
    public final List<NativeDataSet> getNativeDataSet() {
        NativeAdData nativeData = mNative;
        List<NativeDataSet> sets = new ArrayList<>();
        if (nativeData != null && CollectionUtils.isNotEmpty(nativeData.entries)) {
            sets.addAll(nativeData.entries);
        }
        return sets;
    }

    @Override
    public boolean isReady() {
        // True once a load has stored entries and until dispose() clears them; the loaded flag is
        // not consulted.
        return Personaly.isInitialized() && !TextUtils.isEmpty(getAdId()) && mNative != null;
    }

    @Override
    public NativeAd setListener(NativeAdListener listener) {
        return super.setListener(listener);
    }

    @Override
    public void reportImpressionStarted(String impressionId) {
        super.reportImpressionStarted(impressionId);
    }

    @Override
    public void reportAdClicked(String impressionId) {
        super.reportAdClicked(impressionId);
    }

    @Override
    public void reportImpressionFinished(String impressionId) {
        super.reportImpressionFinished(impressionId);
    }

    /**
     * Failures opening the store page are reported through onFailed rather than thrown into the
     * click handler.
     */
    public void openGooglePlayById(@NonNull String appId) {
        try {
            DeviceInfo.openGooglePlay(Personaly.getContext(), appId);
        } catch (Throwable e) {
            onFailed(PersonaError.create(2, "Can't open Google Play", e));
        }
    }

    /**
     * Native ads are drawn by populateNativeAdLayout() into the app's own layout, so this method
     * has nothing to show.
     */
    @Override
    protected void show() {
        // NOP
    }

    final NativeAdData getNative() {
        return mNative;
    }

    /**
     * Does nothing unless data is a NativeAdData.NativeEntry that has data and view is also a
     * View. A pre-cached entry is bound at once on the calling thread. Otherwise its assets are
     * cached on a background thread first and the binding is posted to the main looper; caching
     * errors go to the instance for the entry's placement id.
     */
    @UiThread
    public static void populateNativeAdLayout(@NonNull final NativeAdLayout view, @NonNull final NativeDataSet data) {
        if (data != null && data.hasData() && data instanceof NativeAdData.NativeEntry && view != null && view instanceof View) {
            // init again for new UI
            final NativeAd ad = NativeAd.get(data.getPlacementId());
            if (data.isPreCached()) {
                populateViews(view, data);
            } else {
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            NativeCacheManager.cache((NativeAdData.NativeEntry) data, 1);
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    populateViews(view, data);
                                }
                            });
                        } catch (Throwable e) {
                            e.printStackTrace();
                            ad.onFailed(PersonaError.create(2, "loadAd", e));
                        }
                    }
                });
            }
        }
    }

    /**
     * Binds each view the layout provides, skipping any that are null, then registers a one-shot
     * layout listener that reports the start of the impression. Errors while loading the icon or
     * privacy-policy image are reported and the rest of the binding continues. Any other throwable
     * aborts the remaining steps and is reported through onFailed.
     */
    private static void populateViews(@NonNull NativeAdLayout view, @NonNull final NativeDataSet data){
        if (data != null && data.hasData() && data instanceof NativeAdData.NativeEntry && view != null && view instanceof View) {
            // init again for new UI
            final NativeAd ad = NativeAd.get(data.getPlacementId());
            try {
                TextView label = view.getTitleTextView();
                TextView description = view.getDescriptionTextView();
                ImageView icon = view.getIconImageView();
                MediaView mediaView = view.getMediaView();
                RatingBar ratingBar = view.getRatingBar();
                TextView reviews = view.getReviewsTextView();
                final View callToActionView = view.getCallToActionView();
                TextView appDeveloper = view.getAppDeveloperTextView();
                NativeAdConfig config = view.getNativeAdConfig();
                final View privacyPolicyView = view.getPrivacyPolicyView();

                if (label != null) {
                    label.setText(data.getAppName());
                }

                if (description != null) {
                    description.setText(data.getAppDescription());
                }

                if (appDeveloper != null) {
                    appDeveloper.setText(data.getAppDeveloper());
                }

                if (icon != null) {
                    try {
                        // The icon location is stored as a URI string; only its path part is used
                        // to decode the file into a drawable.
                        String fileUri = data.getIconFilePath();
                        Uri imageUri = Uri.parse(fileUri);
                        String imagePath = imageUri.getPath();
                        Drawable drawable = Drawable.createFromPath(imagePath);
                        icon.setImageDrawable(drawable);
                    } catch (Throwable e) {
                        ad.onFailed(PersonaError.create(2, "Error on populating native view with data set", e));
                        AdManager.getInstance().client.reportError(e, "Error on populating native view with data set");
                    }
                }

                // Video needs both a media view and a config. When playback completes, the
                // impression is reported as finished both to the listener and through
                // reportImpressionFinished.
                if (mediaView != null && config!=null) {
                    mediaView.setVideoListener(new MediaView.CompletionListener() {
                        @Override
                        public void onCompleted() {
                            NativeAdListener listener = ad.getListener();
                            if (listener != null) {
                                listener.onImpressionFinished();
                            }
                            ad.reportImpressionFinished(data.getImpressionId());
                        }
                    });
                    mediaView.setData(data, config);
                    mediaView.show();
                }

                if (ratingBar != null) {
                    // The rating is shown on a fixed five-star scale.
                    ratingBar.setNumStars(5);
                    ratingBar.setRating(data.getRating());
                }

                if (reviews != null) {
                    reviews.setText(reviews.getContext().getString(R.string.p_reviews, data.getReviews()));
                }

                if (callToActionView != null) {
                    // create click listener
                    if(!(callToActionView instanceof MediaView)) {
                        // A click marks the entry as clicked, reports it, then opens the store
                        // page for the entry's app id.
                        callToActionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((NativeAdData.NativeEntry) data).clicked = true;
                                ad.reportAdClicked(data.getImpressionId());
                                ad.openGooglePlayById(data.getAppId());
                            }
                        });

                        if (callToActionView instanceof TextView) {
                            ((TextView) callToActionView).setText(data.getCTA());
                        }
                    }
                }

                final View mainView = ((View)view);
                // Fires on the first layout pass after binding, sends the impression-start report
                // and the started and shown callbacks, then removes itself so these go out once
                // per populate call.
                mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        ad.reportImpressionStarted(data.getImpressionId());

                        NativeAdListener listener = ad.getListener();
                        if (listener != null) {
                            listener.onImpressionStarted();
                            listener.onAdShowed();
                        }


                        // removeOnGlobalLayoutListener exists only from API 16, so older versions
                        // use the deprecated removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            mainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mainView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });


                if(privacyPolicyView!=null) {
                    try {
                        String fileUri = data.getPrivacyPolicyFilePath();
                        // The background image is optional. An empty path leaves the view's
                        // background unchanged, and the click handler is still set when a URL
                        // exists.
                        if(!TextUtils.isEmpty(fileUri)) {
                            Uri imageUri = Uri.parse(fileUri);
                            String imagePath = imageUri.getPath();
                            Drawable drawable = Drawable.createFromPath(imagePath);
                            ViewUtils.setBackground(privacyPolicyView, drawable);
                        }

                        final String url = data.getPrivacyPolicyUrl();
                        if(!TextUtils.isEmpty(url)) {
                            privacyPolicyView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DeviceInfo.openUrl(v.getContext(), url);
                                }
                            });
                        }

                    } catch (Throwable e) {
                        ad.onFailed(PersonaError.create(2, "Error on populating native view with data set", e));
                        AdManager.getInstance().client.reportError(e, "Error on populating native view with data set");
                    }
                }

                // Called last, after every binding step, even when the icon or privacy-policy step
                // failed.
                NativeAdListener listener = ad.getListener();
                if(listener!=null) {
                    listener.onNativeAdLayoutPopulated(view);
                }

            } catch (Throwable e) {
                ad.onFailed(PersonaError.create(2, "Error on populating native view with data set", e));
            }
        }
    }

    @Override
    protected void dispose() {
        // Errors during cleanup are only printed, so this never throws to its caller.
        try {
            logTest("Clear Native CACHE");
            super.dispose();
            mNative = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Disposes and unregisters the instance only when it exists and is not loading. A loading
     * instance stays registered, and an empty id is ignored.
     */
    public static void dispose(@NonNull String placementId) {
        if (!TextUtils.isEmpty(placementId)) {
            NativeAd fullscreenAd = adsByPlacementId.containsKey(placementId) ? adsByPlacementId.get(placementId) : null;
            if(fullscreenAd!=null&&!fullscreenAd.isLoading()) {
                fullscreenAd.dispose();
                adsByPlacementId.remove(placementId);
                Logger2.log(TAG, "disposed");
            }
        }
    }
}
