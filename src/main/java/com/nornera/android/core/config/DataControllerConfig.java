/*
 * Per-controller settings parsed from the server's JSON. The sending limits, database limits and
 * the server timestamp carry JsonField keys and defaults. The controller id, database name and
 * version, and endpoint have no JSON key; they are set through setters. reset puts back every
 * default and clears the unkeyed fields, so a module must fill those in again afterwards.
 */
package com.nornera.android.core.config;

import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.serialization.json.JsonableModel;

import java.util.concurrent.TimeUnit;

/**
 * Settings of one {@link com.nornera.android.core.data.remote.DataController}: whether it sends,
 * how often, how much over mobile networks, how much it stores, and the server's time. The server
 * sends them (JSON keys below); the database and endpoint are filled in by the module that owns
 * the controller.
 */
public class DataControllerConfig extends JsonableModel
{
    static final boolean DEFAULT_ENABLED = true;

    /**
     * 512 * 1024 = 524,288.
     */
    static final long DEFAULT_LIMIT_WWAN_SIZE = 512 * 1024;

    /**
     * Stored through the JSON key "max_db_rows".
     */
    static final int DEFAULT_MAX_DATABASE_ROWS = 1000;

    /**
     * 1024 * 1024 = 1,048,576.
     */
    static final long DEFAULT_MAX_FILE_SIZE = 1024 * 1024;

    /**
     * 15 minutes, which is 900,000 ms.
     */
    static final long DEFAULT_TENTATIVE_TRANSMISSIONS_INTERVAL = TimeUnit.MINUTES.toMillis(15);

    /**
     * On by default, until the server sends "enabled".
     */
    @JsonField(key = "enabled")
    private boolean enabled = DEFAULT_ENABLED;

    @JsonField(key = "max_transf_3g")
    private long limitWWANSize = DEFAULT_LIMIT_WWAN_SIZE;

    @JsonField(key = "max_db_rows")
    private int maxDatabaseRows = DEFAULT_MAX_DATABASE_ROWS;

    @JsonField(key = "max_file_size")
    private long maxFileSize = DEFAULT_MAX_FILE_SIZE;

    @JsonField(key = "tt_interval")
    private long tentativeTransmissionsInterval = DEFAULT_TENTATIVE_TRANSMISSIONS_INTERVAL;

    @JsonField(key = "server_ts")
    private long serverTimestamp;

    /**
     * Carries no JsonField key, so it comes from setDataControllerId and not from the server's
     * JSON.
     */
    private String dataControllerId;

    private String databaseName;

    private int databaseVersion;

    /**
     * The endpoint the controller sends to. Like the database fields it has no JSON key, and it is
     * null after reset.
     */
    private RestfulMethod service;

    /** Back to the defaults; the server's time, database and endpoint are cleared too. */
    public void reset()
    {
        enabled = DEFAULT_ENABLED;
        limitWWANSize = DEFAULT_LIMIT_WWAN_SIZE;
        maxDatabaseRows = DEFAULT_MAX_DATABASE_ROWS;
        maxFileSize = DEFAULT_MAX_FILE_SIZE;
        tentativeTransmissionsInterval = DEFAULT_TENTATIVE_TRANSMISSIONS_INTERVAL;
        serverTimestamp = 0;
        dataControllerId = null;
        databaseName = null;
        databaseVersion = 0;
        service = null;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public long getLimitWWANSize()
    {
        return limitWWANSize;
    }

    public int getMaxDatabaseRows()
    {
        return maxDatabaseRows;
    }

    public long getMaxFileSize()
    {
        return maxFileSize;
    }

    public long getTentativeTransmissionsInterval()
    {
        return tentativeTransmissionsInterval;
    }

    public long getServerTimestamp()
    {
        return serverTimestamp;
    }

    public String getDataControllerId()
    {
        return dataControllerId;
    }

    public void setDataControllerId(String dataControllerId)
    {
        this.dataControllerId = dataControllerId;
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    public void setDatabaseName(String databaseName)
    {
        this.databaseName = databaseName;
    }

    public int getDatabaseVersion()
    {
        return databaseVersion;
    }

    public void setDatabaseVersion(int databaseVersion)
    {
        this.databaseVersion = databaseVersion;
    }

    public RestfulMethod getService()
    {
        return service;
    }

    public void setService(RestfulMethod service)
    {
        this.service = service;
    }
}
