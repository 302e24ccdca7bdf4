/*
 * Keeps the location module's start options in a private SharedPreferences file behind one
 * process-wide instance. Getters read the stored values on every call, and setters write through
 * and return the instance so calls can be chained. Because the values live in preferences rather
 * than in fields, a new process reads the same options again.
 */
package com.nornera.android.location;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The options the app starts the location module with: its location key, logs, the development
 * environment and background tracking. They are kept on the device, so a start after a reboot
 * uses the same ones.
 */
public class InLocoOptions
{
    private static final String PREFERENCES = "com.nornera.android.location.InLocoOptions";
    /**
     * Created on first use by the synchronized getInstance and then shared by every caller.
     */
    private static InLocoOptions instance;

    private final SharedPreferences preferences;

    private InLocoOptions(Context context)
    {
        // Using the application context means the singleton never holds on to an activity passed
        // in as context.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized InLocoOptions getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new InLocoOptions(context);
        }
        return instance;
    }

    public String getLocationKey()
    {
        // Null until a key has been stored.
        return preferences.getString("location_key", null);
    }

    public InLocoOptions setLocationKey(String locationKey)
    {
        // apply() writes to disk in the background; the new value can be read back from this
        // SharedPreferences right away.
        preferences.edit().putString("location_key", locationKey).apply();
        return this;
    }

    public boolean isLogEnabled()
    {
        // Both flags default to false when nothing has been stored.
        return preferences.getBoolean("log_enabled", false);
    }

    public boolean isDevelopmentEnvironment()
    {
        return preferences.getBoolean("development", false);
    }

    public boolean isLocationTrackingEnabled()
    {
        // Background tracking is off until a caller turns it on.
        return preferences.getBoolean("location_tracking", false);
    }

    public InLocoOptions setLocationTrackingEnabled(boolean enabled)
    {
        preferences.edit().putBoolean("location_tracking", enabled).apply();
        return this;
    }
}
