/*
 * Fetches the location SDK configuration from a server through ConfigManager and keeps the result
 * as the active LocationConfig. The constructor loads a LocationSdkConfigModel and builds the
 * first active config from it before any request is made. start hands this object to the manager,
 * which calls back into generateRequestData for the request body, then processReceivedData or
 * onError. On a successful response, the active config is reset, the JSON is parsed into the
 * model, the active config is rebuilt, the time offset is updated and the model is saved. The
 * getters always read the current active config.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.config.ConfigManager;
import com.nornera.android.core.config.ConfigurationModel;
import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.config.UserApplicationsConfig;
import com.nornera.android.core.data.remote.SerializedData;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.time.TimeProvider;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationConfigHandler implements LocationConfigApi
{

    /**
     * The tag is built from LocationConfigApi, not from this class.
     */
    private final static String TAG = Logger.makeTag(LocationConfigApi.class);
    @VisibleForTesting
    LocationSdkConfigModel sdkConfig;
    @VisibleForTesting
    ConfigManager configManager;
    private LocationConfig activeConfig;
    private ErrorNotifier errorNotifier;
    private TimeProvider timeProvider;

    /**
     * AppContext.set must run first, because the model and the ConfigManager are both built from
     * AppContext.get.
     */
    public LocationConfigHandler(Context context, ErrorNotifier errorNotifier, TimeProvider timeProvider)
    {
        AppContext.set(context);
        this.sdkConfig = new LocationSdkConfigModel(AppContext.get());
        this.activeConfig = sdkConfig.buildConfig();
        // Passes this object as the handler, so the manager's callbacks come back into the methods
        // below.
        this.configManager = new ConfigManager(AppContext.get(), new ErrorHandlerManager(), this);
        this.errorNotifier = errorNotifier;
        this.timeProvider = timeProvider;
    }

    @Override
    public boolean start(@Nullable RequestListener<ConfigurationModel> callback)
    {
        // restfulMethod is not declared in this class, so it comes from LocationConfigApi. The
        // manager's result is returned unchanged.
        return configManager.start(AppContext.get(), restfulMethod, this, callback);
    }

    @Override
    public void handleRequestOverview(Context context, RequestOverview requestOverview)
    {

    }

    @Override
    public SerializedData generateRequestData(Context context, RequestListener<ConfigurationModel> callback)
    {
        // When no client id is found, the body is sent without the app_id key.
        String appId = AuthenticationIdProvider.getClientId(context);
        JSONObject jsonObject = new JSONObject();
        LocationRequestParams locationRequestParams = LocationRequestParamsFactory.create(context);

        try
        {
            if (appId != null)
            {
                jsonObject.put("app_id", appId);
            }

            // Adds the location request parameters to the same object that holds app_id.
            locationRequestParams.fillJson(jsonObject);
        }
        catch (JSONException | InvalidMappingException ex)
        {
            // Reports the failure through the callback, when there is one, and returns null
            // instead of sending a partly filled body.
            if (null != callback)
            {
                callback.onRequestFailed(new NorneRaException(ex.getMessage()));
            }
            return null;
        }

        // Encodes the JSON text with the platform default charset.
        return new SerializedData(jsonObject.toString().getBytes(), 1);
    }

    @Override
    public void processReceivedData(Context context, byte[] receivedData, RequestListener<ConfigurationModel> callback)
    {
        //reset current config before applying any changes
        activeConfig.reset();

        JSONObject response = null;
        try
        {
            // If parsing fails, activeConfig stays at the defaults set by the reset above, and the
            // earlier values are not restored.
            response = new JSONObject(new String(receivedData));

            sdkConfig.parseFromJSON(response);
            // Records the device time of this update in milliseconds. syncTimeInterval pairs it
            // with the server timestamp.
            sdkConfig.mLastUpdateTimestamp = System.currentTimeMillis();

            // Replaces the reset config with one built from the newly parsed model, so earlier
            // getter results keep the old object.
            activeConfig = sdkConfig.buildConfig();

            // Must run after the rebuild and the timestamp update, because it reads both of them.
            syncTimeInterval();

        }
        catch (JSONException | InvalidMappingException ex)
        {
            // After an error, nothing is saved and onRequestFinished is not called, so the callback
            // gets only the failure.
            onError(ex, callback);
            return;
        }
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss z", Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());

        // Saves the model only after parsing succeeded.
        sdkConfig.save(context);

        if (null != callback)
        {
            // The listener receives the model itself, not the built LocationConfig.
            callback.onRequestFinished(sdkConfig);
        }
    }

    /**
     * Passes the server timestamp from the analytics config and the local update time to the
     * TimeProvider. LocationConfig.getAnalyticsConfig never returns null, so the call always
     * happens.
     */
    private void syncTimeInterval()
    {
        DataControllerConfig config = activeConfig.getAnalyticsConfig();
        if (null != config)
        {
            // reads the server timestamp
            long serverTimestamp = config.getServerTimestamp();
            // keeps the offset between server time and device time
            timeProvider.setTimeInterval(serverTimestamp, sdkConfig.mLastUpdateTimestamp);
        }
    }

    @Override
    public void onError(Throwable ex, RequestListener<ConfigurationModel> callback)
    {
        // Every error is reported to the ErrorNotifier, even when there is no callback.
        errorNotifier.notifyError(TAG, ex, LocationModules.CONFIGURABLE_MODELS);

        if (null != callback)
        {
            // The original throwable is wrapped, so listeners always receive a
            // NorneRaUnhandledException.
            callback.onRequestFailed(new NorneRaUnhandledException(ex));
        }
    }

    @Override
    public String getUniqueName()
    {
        return "LocationConfigHandler";
    }

    @Override
    public DataControllerConfig getAnalyticsConfig()
    {
        // Goes through LocationConfig, so missing analytics values are filled with defaults on
        // each call.
        return activeConfig.getAnalyticsConfig();
    }

    @Override
    public ScanConfig getScanConfig()
    {
        return activeConfig.getScanConfig();
    }

    @Override
    public ServiceConfig getServiceConfig()
    {
        return activeConfig.getServiceConfig();
    }

    @Override
    public UserApplicationsConfig getUserApplicationsConfig()
    {
        return activeConfig.getUserApplicationsConfig();
    }

    @Override
    public VisitManagerConfig getVisitManagerConfig()
    {
        return activeConfig.getVisitManagerConfig();
    }

    @Override
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public void reset()
    {
        // Reset the current config
        configManager.reset();
        // Only the manager and the stored model are cleared. activeConfig keeps whatever it held
        // before.
        sdkConfig.clear(AppContext.get());
    }
}
