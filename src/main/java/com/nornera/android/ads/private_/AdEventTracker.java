/*
 * Turns ad lifecycle callbacks into analytics events and hands them to a DataController backed by
 * size-limited SQLite storage. Each track method fills a map with an event_type and its own
 * fields, then calls sendEventForAd, which reuses or assigns the ad's request id as session id, or
 * calls sendEvent directly. sendEvent completes the map on a background thread with shared fields
 * such as timestamps and app and device ids, then queues it. restartTransmissions schedules the
 * controller's periodic upload, gated on the analytics module being valid. Storage operations and
 * request overviews are themselves tracked as events, and failures in background sends and delayed
 * tasks go to the error notifier.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.ads.core.ClientConfig;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.core.SdkEnvironment;
import in.ubee.api.exception.AdvertisementException;
import com.nornera.android.ads.profile.DeviceProfile;
import com.nornera.android.ads.profile.DeviceProfileProvider;
import com.nornera.android.ads.rewarded.Reward;
import com.nornera.android.ads.video.VideoEvent;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.interfaces.RequestOverviewListener;
import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.data.local.database.DatabaseStorage;
import com.nornera.android.core.data.local.database.LazyCloseSQLiteOpenHelper;
import com.nornera.android.core.data.local.database.StorageOperation;
import com.nornera.android.core.data.remote.DataController;
import com.nornera.android.core.data.remote.DataRequestor;
import com.nornera.android.core.data.remote.JSONProcessor;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.models.Size;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.serialization.RequestOverviewSerialization;
import com.nornera.android.core.serialization.StorageOperationSerialization;
import com.nornera.android.core.util.SaltedDelayedTask;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Utils;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.time.TimeProvider;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class AdEventTracker implements AdEventListener2, RequestOverviewListener, Thread.UncaughtExceptionHandler
{
    /**
     * Built from the interface class, so every log and error notification from this tracker
     * carries that tag.
     */
    private static final String logTag = Logger.makeTag(AdEventListener2.class);

    /**
     * One formatter is shared by all background sends; SimpleDateFormat keeps mutable state, so
     * sendEvent locks on it while formatting. Output has millisecond precision and a literal Z
     * suffix.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);

    static
    {
        // The pattern writes Z as fixed text, so the formatter must actually work in UTC for that
        // suffix to hold; without this it would use the device's default zone.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Static and shared by every tracker instance; it is handed to each DataRequestor so request
     * errors go through the registered handlers.
     */
    @AccessedByTests
    private static final ErrorHandlerManager errorHandlerManager;

    static
    {
        errorHandlerManager = new ErrorHandlerManager();
        // Registered once, when the class loads, before any requestor can use the manager.
        errorHandlerManager.addErrorHandler(AdvertisementException.ERROR_HANDLER);
    }

    /**
     * Holds the latest delayed start of transmissions; replaced and invalidated only inside the
     * synchronized restartTransmissions.
     */
    @AccessedByTests
    private SaltedDelayedTask transmissionsTask;
    @AccessedByTests
    private DataController dataController;
    private TimeProvider timeProvider;
    private ErrorNotifier errorNotifier;
    private ConfigHandler configProvider;

    /**
     * Sets the process-wide AppContext first, since putDeviceInfo and sendEvent read the context
     * from there rather than from a field.
     */
    public AdEventTracker(@NonNull Context context,
                          @NonNull ConfigHandler configHandler,
                          @NonNull ErrorNotifier errorNotifier,
                          @NonNull TimeProvider timeProvider)
    {
        AppContext.set(context);
        this.errorNotifier = errorNotifier;
        this.timeProvider = timeProvider;
        this.configProvider = configHandler;
        // Must run after the fields above are assigned: initDataController reads configProvider
        // and passes timeProvider to the storage, and both would still be null before.
        initDataController(context);
    }

    /**
     * Wires storage, requestor and JSON processor into the DataController. The storage is capped
     * by the configured maximum row count and file size and reports each performed operation to
     * the listener. This tracker is passed both to the SQLite helper and as the controller's
     * uncaught exception handler.
     */
    private void initDataController(Context context)
    {
        DataControllerConfig dataControllerConfig = configProvider.getDataControllerConfig();

        LazyCloseSQLiteOpenHelper sqLiteOpenHelper = new LazyCloseSQLiteOpenHelper(context,
                dataControllerConfig.getDatabaseName(),
                null,
                dataControllerConfig.getDatabaseVersion(),
                this);

        DatabaseStorage databaseStorage = new DatabaseStorage(
                sqLiteOpenHelper,
                dataControllerConfig.getMaxDatabaseRows(),
                dataControllerConfig.getMaxFileSize(),
                timeProvider,
                createStorageListener());

        // Passing this makes the requestor report request overviews back through
        // handleRequestOverview.
        DataRequestor requestor = new DataRequestor(context, errorHandlerManager, this);

        JSONProcessor processor = new JSONProcessor();

        dataController = new DataController.Builder()
                .setContext(context)
                .setDataControllerConfig(dataControllerConfig)
                .setStorage(databaseStorage)
                .setProcessor(processor)
                .setRequestor(requestor)
                .setUncaughtExceptionHandler(this)
                .build();
    }

    /**
     * Forwards every performed storage operation to trackStorageOperation, so storage activity is
     * itself recorded as an analytics event.
     */
    private DatabaseStorage.Listener createStorageListener()
    {
        return new DatabaseStorage.Listener()
        {
            @Override
            public void onOperationPerformed(StorageOperation operation)
            {
                trackStorageOperation(operation);
            }
        };
    }

    /**
     * Synchronized so two concurrent restarts cannot both install a task and leave one running
     * unreferenced. The previous task is always invalidated first; when the analytics module is
     * not valid no new task is created, so transmissions stay stopped and the field keeps the
     * invalidated task.
     */
    @Override
    public synchronized void restartTransmissions()
    {
        if (transmissionsTask != null)
        {
            transmissionsTask.invalidate();
        }
        if (AdsModules.ANALYTICS.isValid())
        {
            // A header event with device details is queued under a fresh identifier each time
            // transmissions restart.
            trackAnalyticsHeaders(Utils.generateIdentifier());
            transmissionsTask = new SaltedDelayedTask()
            {
                @Override
                protected void runDelayed()
                {
                    // Checked again after the delay because the module may have become invalid
                    // meanwhile; in that case the interval is never enabled.
                    if (AdsModules.ANALYTICS.isValid())
                    {
                        dataController.enableTransmissionsInterval(true);
                    }
                }

                @Override
                protected void onError(Throwable error)
                {
                    errorNotifier.notifyError(logTag, error, AdsModules.ANALYTICS);
                }
            };
            transmissionsTask.start(logTag);
        }
    }

    /**
     * Records device and connectivity details under the given session id; restartTransmissions
     * calls it with a new id each time.
     */
    public void trackAnalyticsHeaders(@NonNull String sessionId)
    {
        Map<String, Serializable> att = new HashMap<String, Serializable>();
        att.put("event_type", "analytics_headers");

        putDeviceInfo(att);
        sendEvent(att, sessionId);
    }

    /**
     * Reads the device profile through the global AppContext. The four operator and country lists
     * are copied into ArrayList so the stored value is Serializable, and each is omitted when null
     * or empty; the other fields are put without a check.
     */
    private void putDeviceInfo(Map<String, Serializable> att)
    {
        DeviceProfile profile = DeviceProfileProvider.getProfile(AppContext.get());

        att.put("os_version", String.valueOf(profile.getOsVersionCode()));
        att.put("manufacturer", profile.getDeviceManufacturer());
        att.put("model", profile.getDeviceModel());
        att.put("density_ratio", profile.getScreenDensityRatio());

        if (!Validator.isNullOrEmpty(profile.getSimCountryISO()))
        {
            att.put("sim_country_iso_list", new ArrayList<String>(profile.getSimCountryISO()));
        }
        if (!Validator.isNullOrEmpty(profile.getNetworkCountryISO()))
        {
            att.put("net_country_iso_list", new ArrayList<String>(profile.getNetworkCountryISO()));
        }
        if (!Validator.isNullOrEmpty(profile.getSimOperator()))
        {
            att.put("sim_operator_list", new ArrayList<String>(profile.getSimOperator()));
        }
        if (!Validator.isNullOrEmpty(profile.getNetworkOperator()))
        {
            att.put("net_operator_list", new ArrayList<String>(profile.getNetworkOperator()));
        }

        att.put("con", profile.getConnectionType());
        att.put("mob_con_type", profile.getMobileConnectionType());
    }

    /**
     * ad must not be null, as its ids and types are read directly; the event is stored under the
     * given session id, not the ad's request id.
     */
    @Override
    public void trackAdRequest(@NonNull String sessionId, long requestTime, String requestTargetId, Advertisement ad)
    {
        Map<String, Serializable> att = new HashMap<String, Serializable>();
        att.put("event_type", "ad_request");
        att.put("load_duration", requestTime);
        att.put("cr_id", ad.getCreativeId());
        att.put("cp_id", ad.getCampaignId());
        att.put("req_target_id", requestTargetId);
        att.put("ad_unit_type", ad.getContentType());
        att.put("ad_content_type", ad.getAdType());

        sendEvent(att, sessionId);
    }

    /**
     * No ad is involved, so only the error text, duration and request target are recorded.
     */
    @Override
    public void trackAdRequestFailure(@NonNull String sessionId, long requestTime, String error, String requestTargetId)
    {
        Map<String, Serializable> att = new HashMap<String, Serializable>();
        att.put("event_type", "ad_request_failure");
        att.put("error_msg", error);
        att.put("load_duration", requestTime);
        att.put("req_target_id", requestTargetId);
        sendEvent(att, sessionId);
    }

    @Override
    public void trackWebViewLoading(@NonNull Advertisement advertisement, long loadingDuration, long renderTimestamp)
    {
        Map<String, Serializable> att = new HashMap<String, Serializable>();
        att.put("event_type", "webview_loading");
        att.put("load_duration", loadingDuration);
        att.put("load_ts", renderTimestamp);

        sendEventForAd(att, advertisement);
    }

    @Override
    public void trackWebViewLoadingError(@NonNull Advertisement ad, long millis, String error)
    {
        Map<String, Serializable> att = new HashMap<String, Serializable>();
        att.put("event_type", "webview_loading_error");
        att.put("load_duration", millis);
        att.put("error_msg", error);
        sendEventForAd(att, ad);
    }

    /**
     * Coordinates, origin and destination are left out when null, while the accepted flag and
     * timestamp are always present; for example a null point with only origin set yields accepted,
     * origin and click_ts besides event_type.
     */
    @Override
    public void trackClickCoordinates(@NonNull Advertisement advertisement, PointF coordinates, boolean clickedOnAd, String touchRegionOrigin, String touchRegionEnd, long clickTimestamp)
    {

        Map<String, Serializable> att = new HashMap<String, Serializable>();
        att.put("event_type", "click_coord");
        if (coordinates != null)
        {
            att.put("click_x", coordinates.x);
            att.put("click_y", coordinates.y);
        }
        att.put("accepted", clickedOnAd);
        if (touchRegionOrigin != null)
        {
            att.put("origin", touchRegionOrigin);
        }
        if (touchRegionEnd != null)
        {
            att.put("destination", touchRegionEnd);
        }
        att.put("click_ts", clickTimestamp);
        sendEventForAd(att, advertisement);
    }

    @Override
    public void trackClick(Advertisement advertisement, long clickTimestamp)
    {
        Map<String, Serializable> att = new HashMap<String, Serializable>();
        att.put("event_type", "click");
        att.put("click_ts", clickTimestamp);
        sendEventForAd(att, advertisement);
    }

    /**
     * throwable must not be null; a null message is stored as a null error_msg value.
     */
    @Override
    public void trackClickError(Advertisement ad, Throwable throwable)
    {
        Map<String, Serializable> att = new HashMap<String, Serializable>();
        att.put("event_type", "click_error");
        att.put("error_msg", throwable.getMessage());
        sendEventForAd(att, ad);
    }

    @Override
    public void trackImpression(Advertisement advertisement, long impressionTimestamp)
    {
        Map<String, Serializable> att = new HashMap<String, Serializable>();
        att.put("event_type", "impression");
        att.put("impression_ts", impressionTimestamp);
        sendEventForAd(att, advertisement);
    }

    @Override
    public void trackImpressionError(Advertisement ad, Throwable error)
    {
        Map<String, Serializable> att = new HashMap<String, Serializable>();
        att.put("event_type", "impression_error");
        att.put("error_msg", error.getMessage());
        sendEventForAd(att, ad);
    }

    /**
     * Copies four timings from the view tracker, so viewInfo must not be null. Width and height
     * are added only when the ad reports a size.
     */
    @Override
    public void trackScreenImpression(@NonNull Advertisement ad, ViewTimeTracker viewInfo)
    {
        Map<String, Serializable> att = new HashMap<String, Serializable>();
        att.put("event_type", "screen_impression_info");
        att.put("viewability_ts", viewInfo.getStartTimeMillis());
        att.put("impression_ts", viewInfo.getFirstSeenTimeMillis());
        att.put("viewability_duration", viewInfo.getElapsedViewTime());
        att.put("total_duration", viewInfo.getLastViewDuration());

        att.put("ad_unit_type", ad.getContentType());
        att.put("ad_content_type", ad.getAdType());

        Size adSize = ad.getSize();
        if (adSize != null)
        {
            att.put("ad_width", adSize.width);
            att.put("ad_height", adSize.height);
        }

        sendEventForAd(att, ad);
    }

    /**
     * Each value in extra is stored as its toString result, so every value must be non-null. Keys
     * are written after event_type, so an extra key of that name replaces it, and keys that
     * sendEvent sets later, such as session_id or type, are overwritten there.
     */
    @Override
    public void trackVideoEvent(Advertisement advertisement, VideoEvent event, Map<String, Object> extra)
    {
        Map<String, Serializable> att = new HashMap<String, Serializable>();
        att.put("event_type", "video");
        att.put("video_event", event.toString());

        if (extra != null)
        {
            for (String key : extra.keySet())
            {
                Object o = extra.get(key);
                    String value = o.toString();
                    att.put(key, value);
            }
        }

        sendEventForAd(att, advertisement);
    }

    @Override
    public void trackBackToApp(Advertisement advertisement, long timestamp)
    {
        Map<String, Serializable> att = new HashMap<String, Serializable>();
        att.put("event_type", "back_to_app");
        att.put("load_duration", timestamp);
        sendEventForAd(att, advertisement);
    }

    @Override
    public void trackPageView(Advertisement advertisement, long duration)
    {
        Map<String, Serializable> att = new HashMap<String, Serializable>();
        att.put("event_type", "page_view");
        att.put("delay", duration);
        sendEventForAd(att, advertisement);
    }

    @Override
    public void trackPageLoad(Advertisement advertisement, long pageLoadDuration)
    {
        Map<String, Serializable> att = new HashMap<String, Serializable>();
        att.put("event_type", "page_load");
        att.put("load_duration", pageLoadDuration);
        sendEventForAd(att, advertisement);
    }

    @Override
    public void trackBackToAppError(Advertisement ad, Throwable error)
    {
        Map<String, Serializable> att = new HashMap<String, Serializable>();
        att.put("event_type", "back_to_app_error");
        att.put("error_msg", error.getMessage());
        sendEventForAd(att, ad);
    }

    @Override
    public void trackPageViewError(Advertisement ad, Throwable error)
    {
        Map<String, Serializable> att = new HashMap<String, Serializable>();
        att.put("event_type", "page_view_error");
        att.put("error_msg", error.getMessage());
        sendEventForAd(att, ad);
    }

    /**
     * Storage events get a fresh identifier each time, so they are never grouped under an ad's
     * session id.
     */
    public void trackStorageOperation(StorageOperation operation)
    {
        Map<String, Serializable> att = new HashMap<String, Serializable>();
        att.put("event_type", "storage_operation_event");
        att.putAll(StorageOperationSerialization.toMap(operation));
        sendEvent(att, Utils.generateIdentifier());
    }

    /**
     * Reached directly and through handleRequestOverview; each overview is sent under its own new
     * identifier.
     */
    @Override
    public void trackRequestOverview(RequestOverview requestOverview)
    {
        Map<String, Serializable> att = new HashMap<String, Serializable>();
        att.put("event_type", "request_performed_event");
        att.putAll(RequestOverviewSerialization.toMap(requestOverview));
        sendEvent(att, Utils.generateIdentifier());
    }

    @Override
    public void trackReward(Advertisement advertisement, Reward reward)
    {
        Map<String, Serializable> att = new HashMap<String, Serializable>();
        att.put("event_type", "reward");
        att.put("item", reward.getItem());
        att.put("amount", reward.getAmount());
        sendEventForAd(att, advertisement);
    }

    /**
     * The given name becomes the event_type. Each extra value is cast to Serializable on the
     * calling thread, so a value of another type throws ClassCastException here; null values pass
     * the cast.
     */
    @Override
    public void trackCustomEvent(Advertisement advertisement, String name, Map<String, Object> extra)
    {
        Map<String, Serializable> att = new HashMap<String, Serializable>();
        att.put("event_type", name);
        if (extra != null)
        {
            for (String key : extra.keySet())
            {
                Serializable value = (Serializable) extra.get(key);
                att.put(key, value);
            }
        }
        sendEventForAd(att, advertisement);
    }

    /**
     * The only tracking call that accepts a null ad; then the ad type fields are skipped and the
     * event goes out under a new identifier instead of an ad request id.
     */
    @Override
    public void trackAdLoad(@Nullable Advertisement advertisement, long loadingDuration, boolean success)
    {
        Map<String, Serializable> att = new HashMap<String, Serializable>();
        att.put("event_type", "ad_load");
        att.put("load_duration", loadingDuration);
        att.put("success", success);
        if (advertisement != null)
        {
            att.put("ad_unit_type", advertisement.getContentType());
            att.put("ad_content_type", advertisement.getAdType());
            sendEventForAd(att, advertisement);
        }
        else
        {
            String id = Utils.generateIdentifier();
            sendEvent(att, id);
        }
    }

    /**
     * Reuses the ad's request id as session id; when it has none, a new one is generated and
     * stored on the ad, so later events for that ad share it.
     */
    private void sendEventForAd(@NonNull Map<String, Serializable> att, @NonNull Advertisement ad)
    {
        String sessionId = ad.getAdRequestId();
        if (sessionId == null)
        {
            sessionId = Utils.generateIdentifier();
            ad.setAdRequestId(sessionId);
        }
        sendEvent(att, sessionId);
    }

    /**
     * Everything inside runs on a background thread after the caller has returned, and att is
     * mutated there, so callers must not reuse the map. The timestamp is read when the task runs,
     * not when the track method was called.
     */
    private void sendEvent(@NonNull final Map<String, Serializable> att, @NonNull final String sessionId)
    {
        ThreadPool.executeInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Context context = AppContext.get();
                    long eventTimestamp = timeProvider.currentTimeMillis();

                    // Common fields are written after the event-specific ones and so replace any
                    // of the same name.
                    att.put("type", "sdk_analytics");
                    att.put("sdk_code_version", 30310);
                    att.put("session_id", sessionId);
                    String sdt;
                    // Locks the shared formatter, which is not safe for concurrent use.
                    synchronized (DATE_FORMAT)
                    {
                        sdt = DATE_FORMAT.format(new Date(eventTimestamp));
                    }
                    att.put("sdt", sdt);
                    att.put("event_timestamp", eventTimestamp);
                    att.put("event_time_zone", timeProvider.getTimeZone());
                    att.put("app_session_id", SdkEnvironment.appSessionId);
                    att.put("app_id", String.valueOf(ClientConfig.get(context).getClientId()));
                    att.put("mad_id", Device.getAdOrDeviceId(context));
                    att.put("ilm_id", Device.getDeviceId(context));
                    att.put("os", "android");
                    att.put("app_package_name", context.getPackageName());

                    // The event is queued keyed by the session id's hashCode, so equal ids always
                    // map to the same int key.
                    dataController.addEvent(sessionId.hashCode(), att);
                }
                catch (Throwable throwable)
                {
                    // Any failure while building or queuing the event is reported through
                    // uncaughtException instead of propagating on the pool thread.
                    uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * Also installed on the DataController and passed to the SQLite helper, so their errors reach
     * the notifier tagged with the analytics module.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        errorNotifier.notifyError(logTag, e, AdsModules.ANALYTICS);
    }

    /**
     * Callback from the DataRequestor created in initDataController; the context argument is not
     * used.
     */
    @Override
    public void handleRequestOverview(Context context, RequestOverview requestOverview)
    {
        trackRequestOverview(requestOverview);
    }
}
