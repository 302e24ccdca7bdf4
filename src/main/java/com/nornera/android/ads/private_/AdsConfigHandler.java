/*
 * Builds the ads configuration request, parses the response into a shared AdsConfiguration store
 * and exposes parts of that store. start hands this handler, as the ConfigHandler callback, to a
 * ConfigManager under CONFIG_KEY. generateRequestData turns the app id and device profile into
 * JSON bytes. processReceivedData resets the store, parses the reply into it, saves it and syncs
 * the time provider with the server timestamp. Parse failures go to the ErrorNotifier and the
 * listener, and the getters read whatever the store last holds.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.core.AppIdStore;
import com.nornera.android.ads.profile.AdsProfile;
import com.nornera.android.ads.profile.AdsProfileFactory;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.config.ConfigManager;
import com.nornera.android.core.config.ConfigurationModel;
import com.nornera.android.core.config.DataControllerConfig;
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

public class AdsConfigHandler implements ConfigHandler
{

    private static final String TAG = Logger.makeTag(ConfigHandler.class);

    /**
     * The one store shared by every method here: processReceivedData clears and refills it, reset
     * clears its saved copy, and the getters read from it.
     */
    final AdsConfiguration configStore;

    ConfigManager configManager;

    private ErrorNotifier errorNotifier;

    private TimeProvider timeProvider;


    /**
     * AppContext must be set first, because the store and the ConfigManager are built from
     * AppContext.get() on the next lines.
     */
    public AdsConfigHandler(Context context, ErrorNotifier errorNotifier, TimeProvider timeProvider)
    {
        AppContext.set(context);
        configStore = new AdsConfiguration(AppContext.get());
        configManager = new ConfigManager(AppContext.get(), new ErrorHandlerManager(), this);
        this.errorNotifier = errorNotifier;
        this.timeProvider = timeProvider;
    }


    @Override
    public boolean start(@Nullable RequestListener<ConfigurationModel> listener)
    {
        // CONFIG_KEY is not declared here, so it is inherited from ConfigHandler; passing this
        // makes the manager call back into this handler.
        return configManager.start(AppContext.get(), CONFIG_KEY, this, listener);
    }

    @Override
    public SerializedData generateRequestData(Context context, RequestListener<ConfigurationModel> listener)
    {
        // When no app id is stored, the "app_id" key is left out and only the profile fields are
        // sent.
        String appId = AppIdStore.getAppId(context);

        JSONObject jsonObject = new JSONObject();
        AdsProfile profile = AdsProfileFactory.create(context);
        try
        {
            if( appId != null)
            {
                jsonObject.putOpt("app_id", appId);
            }

            profile.writeTo(jsonObject);
        }
        catch(JSONException | InvalidMappingException e)
        {
            listener.onRequestFailed(new NorneRaException(e.getMessage()));
            // The listener has already been told of the failure, so the caller gets null in place
            // of a request body.
            return null;
        }

        // The request body is the JSON text as bytes in the platform default charset.
        return new SerializedData(jsonObject.toString().getBytes(), 1);
    }

    @Override
    public void processReceivedData(Context context, byte[] bytes, RequestListener<ConfigurationModel> listener)
    {
        // Cleared before parsing so that values from an earlier configuration cannot survive into
        // the new one.
        configStore.reset();
        try
        {
            JSONObject config = new JSONObject(new String(bytes));
            configStore.parseFromJSON(config);
            // The local receive time is stamped only after a successful parse, and before
            // updateTimeInterval, which reads it.
            configStore.mLastUpdateTimestamp = System.currentTimeMillis();
            updateTimeInterval();
        }
        catch(JSONException | InvalidMappingException e)
        {
            // The error is reported, but the method goes on: the store left by reset and any
            // partial parse is still saved and passed to onRequestFinished.
            onError(e, listener);
        }
        new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss z", Locale.US).setTimeZone(TimeZone.getDefault());

        configStore.save(context);

        if (listener != null)
        {
            listener.onRequestFinished(configStore);
        }
    }

    @Override
    public void handleRequestOverview(Context context, RequestOverview requestOverview)
    {

    }

    /**
     * Every error goes to the notifier under the CONFIG module; the listener, when present, gets
     * it wrapped in an unhandled exception.
     */
    @Override
    public void onError(Throwable throwable, RequestListener<ConfigurationModel> listener)
    {
        errorNotifier.notifyError(TAG, throwable, AdsModules.CONFIG);
        if (listener != null)
        {
            listener.onRequestFailed(new NorneRaUnhandledException(throwable));
        }
    }

    @Override
    public String getUniqueName()
    {
        return "AdsConfigHandler";
    }

    @VisibleForTesting
    @Override
    public void reset()
    {
        configManager.reset();
        configStore.clear(AppContext.get());
    }

    @Override
    public ViewabilityConfig getConfigModel()
    {
        // Returns the viewability part of the last parsed configuration, read straight from the
        // store.
        return configStore.getViewabilityConfig();
    }

    @Override
    public DataControllerConfig getDataControllerConfig()
    {
        return configStore.getDataControllerConfig();
    }

    /**
     * Gives the time provider the server timestamp together with the local receive time, so it can
     * relate the two clocks; when the config has no data controller section, the time provider is
     * left unchanged.
     */
    private void updateTimeInterval()
    {
        DataControllerConfig dataControllerConfig = configStore.getDataControllerConfig();

        if( dataControllerConfig != null )
        {
            long serverTimestamp = dataControllerConfig.getServerTimestamp();

            timeProvider.setTimeInterval(serverTimestamp, configStore.mLastUpdateTimestamp);
        }
    }

}
