package in.ubee.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Validator;

/**
 * Ubee SDK options, which describe SDK behavior and authorization.
 * Passed to {@link Ubee#init(Context, UbeeOptions)}
 */
@SuppressLint("CommitPrefEdits")
public final class UbeeOptions {
    /**
     * File name of the SharedPreferences that holds every option; changing it loses stored values.
     */
    private static final String PREFS_NAME = "in.ubee.api.UbeeOptions";

    /**
     * The key strings spell "UbeeOptios"; changing them orphans values already stored on devices.
     */
    private static final String PREFS_ADS_KEY            ="in.ubee.api.UbeeOptios#ADS_KEY";
    private static final String PREFS_ADS_SECRET         ="in.ubee.api.UbeeOptios#ADS_SECRET";
    private static final String PREFS_MAPS_KEY           ="in.ubee.api.UbeeOptios#MAPS_KEY";
    private static final String PREFS_MAPS_SECRET        ="in.ubee.api.UbeeOptios#MAPS_SECRET";
    private static final String PREFS_CACHE_SIZE         ="in.ubee.api.UbeeOptios#CACHE_SIZE";
    private static final String PREFS_LOGS_ENABLED       ="in.ubee.api.UbeeOptios#LOGS_ENABLED";
    private static final String PREFS_DEVELOPMENT_ENABLED="in.ubee.api.UbeeOptios#DEVELOPMENT";

    /**
     * 10 * 1024 * 1024 = 10485760 bytes (10 MiB), used when no cache size was stored.
     */
    private static final long CACHE_SIZE_DEFAULT = 10*1024*1024;

    /**
     * One shared instance, but the values live in SharedPreferences, so any instance reads the
     * same data.
     */
    private static UbeeOptions sInstance;

    private final Context mContext;


    /**
     * Creates new {@link UbeeOptions} instance and clear all old values.
     *
     * @param context App context
     * @return New created UbeeOptions instance
     */
    public synchronized static UbeeOptions newInstance(Context context) {
        // Replaces the singleton and wipes every stored option, including keys and secrets.
        sInstance = new UbeeOptions(context,true);
        return sInstance;
    }

    /**
     * Returns UbeeOptions instance with applied settings.
     *
     * @param context App context
     * @return UbeeOptions instance
     */
    public synchronized static UbeeOptions getInstance(Context context) {
        // Lazily creates the instance without clearing, so previously stored options are kept.
        if(sInstance == null) {
            sInstance = new UbeeOptions(context,false);
        }
        return sInstance;
    }

    /**
     * @param context    App context
     * @param clearPrefs Clears all stored values when {@code true}
     */
    private UbeeOptions(Context context, boolean clearPrefs) {
        // Only the application context is kept, because the instance lives in a static field.
        mContext = context.getApplicationContext();
        if (clearPrefs) {
            // Clearing is committed right away, so values stored earlier are gone before this
            // constructor returns.
            getPrefs().edit().clear().apply();
        }
    }

    /**
     * Returns Maps api key.
     *
     * @return Maps api key
     */
    String getMapsKey() {
        // Null until setMapsKey has stored a value.
        return getPrefs().getString(PREFS_MAPS_KEY,null);
    }

    /**
     * Returns Maps API secret.
     *
     * @return Maps api secret
     */
    String getMapsSecret() {
        return getPrefs().getString(PREFS_MAPS_SECRET,null);
    }

    /**
     * Sets up Maps authorization parameters.
     *
     * @param mapsProductionKey     Maps production API key
     * @param mapsProductionSecret  Maps production API secret
     */
    public void setMapsKey(String mapsProductionKey, String mapsProductionSecret){
        // Key and secret are written in one edit, so both are stored together.
        getPrefs()
                .edit()
                .putString(PREFS_MAPS_KEY, mapsProductionKey)
                .putString(PREFS_MAPS_SECRET, mapsProductionSecret).apply();
    }

    /**
     * Returns ads api key, for authorization.
     *
     * @return Ads API key
     */
    String getAdsKey(){
        return getPrefs().getString(PREFS_ADS_KEY,null);
    }

    /**
     * Returns ads secret, for authorization.
     *
     * @return Ads secret
     */
    String getAdsSecret() {
        return getPrefs().getString(PREFS_ADS_SECRET,null);
    }

    /**
     * Sets up Ads authorization parameters.
     *
     * @param adsProductionKey      Ads production API key
     * @param adsProductionSecret   Ads production API secret
     */
    public void setAdsKey(String adsProductionKey, String adsProductionSecret) {
        // Key and secret are written in one edit, so both are stored together.
        getPrefs()
                .edit()
                .putString(PREFS_ADS_KEY,adsProductionKey)
                .putString(PREFS_ADS_SECRET,adsProductionSecret).apply();
    }

    /**
     * Set cache size in bytes.
     *
     * @param cacheSize Cache size in bytes
     */
    void setCacheSize(long cacheSize) {
        getPrefs().edit().putLong(PREFS_CACHE_SIZE,cacheSize).apply();
    }

    /**
     * Returns configured size of cache
     *
     * @return Cache size in bytes.
     */
    long getCacheSize() {
        // Falls back to 10 MiB when no size has been stored.
        return getPrefs().getLong(PREFS_CACHE_SIZE, CACHE_SIZE_DEFAULT);
    }

    /**
     * Enable/Disable SDK logs.
     *
     * @param enabled {@code true} to enable SDK logging. False disables logs.
     */
    public void setLogEnabled(boolean enabled) {
        getPrefs().edit().putBoolean(PREFS_LOGS_ENABLED,enabled).apply();
    }

    /**
     * Returns {@code true} if logs are enabled in SDK
     *
     * @return {@code true} if logs are enabled
     */
    public boolean isLogEnabled() {
        // Logging defaults to on when nothing has been stored.
        return getPrefs().getBoolean(PREFS_LOGS_ENABLED,true);
    }

    /**
     * Set SDK environment flag
     *
     * @param enabled Enable/Disable development environment
     */
    @Deprecated
    public void setDevelopmentEnvironment(boolean enabled) {
        getPrefs().edit().putBoolean(PREFS_DEVELOPMENT_ENABLED, enabled).apply();
    }

    /**
     * Returns {@code true} if SDK environment is set to Development.
     *
     * @return {@code true} if SDK is set to development environment
     */
    public boolean isDevelopmentEnvironment() {
        // Defaults to the production environment (false) when nothing has been stored.
        return getPrefs().getBoolean(PREFS_DEVELOPMENT_ENABLED, false);
    }

    /**
     * Set the development environment using current device Id.
     * The environment will be enabled if current device Id is in the developmentDevices array.
     * Nothing is stored when the current device Id is empty.
     *
     * @param developmentDevices Devices Ids to use development environment
     */
    public void setDevelopmentDevices(String... developmentDevices) {
        String deviceId = Device.getDeviceId(mContext);
        // With no device id, the stored flag is left as it was rather than being reset.
        if (Validator.isNullOrEmpty(deviceId))
            return;

        boolean enabled = false;
        // A null array, or no match, stores false, which turns off any earlier development
        // setting.
        if (developmentDevices != null) {
            for (String device : developmentDevices) {
                // Exact, case-sensitive match; null entries in the array are skipped safely.
                if (deviceId.equals(device)) {
                    enabled = true;
                    break;
                }
            }
        }
        getPrefs().edit().putBoolean(PREFS_DEVELOPMENT_ENABLED, enabled).apply();
    }


    /**
     * Returns the {@link SharedPreferences} named {@link #PREFS_NAME}.
     *
     * @return SharedPreferences for Ubee SDK
     */
    private SharedPreferences getPrefs() {
        // MODE_PRIVATE limits the file to this app.
        return mContext.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
    }

    /**
     * Clear all preferences.
     *
     * @return {@code true} if values has been cleared.
     */
    public boolean clear() {
        // Uses commit() directly so the result can be returned; other writes go through
        // PreferencesCommitter.
        return getPrefs().edit().clear().commit();
    }
}
