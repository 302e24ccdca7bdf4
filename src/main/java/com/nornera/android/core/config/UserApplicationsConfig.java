/*
 * Settings for sending the installed-app list. They are parsed from the server's JSON, and reset
 * puts them back to off with a one-day interval.
 */
package com.nornera.android.core.config;

import com.nornera.android.core.serialization.json.JsonableModel;

import java.util.concurrent.TimeUnit;

/**
 * Whether, and how often, the list of installed apps is sent (JSON keys "inst_pkgs_enabled" and
 * "inter_upload").
 */
public class UserApplicationsConfig extends JsonableModel
{
    /**
     * One day, which is 86,400,000 ms.
     */
    static final long DEFAULT_INTERVAL = TimeUnit.DAYS.toMillis(1);

    @JsonField(key = "inst_pkgs_enabled")
    private boolean enabled;

    @JsonField(key = "inter_upload")
    private long intervalBetweenEachUpload = DEFAULT_INTERVAL;

    public void reset()
    {
        enabled = false;
        intervalBetweenEachUpload = DEFAULT_INTERVAL;
    }
}
