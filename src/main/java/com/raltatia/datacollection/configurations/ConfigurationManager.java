/*
 * Holds the most recent downloaded configuration as a process-wide singleton backed by a
 * preferences string. getInstance loads it lazily from the saved copy, and save replaces both the
 * instance and the saved copy. Configuration reads the top-level keys such as id, client id,
 * latency servers and server selection. Config reads the nested "config" object. Every getter uses
 * opt* lookups, so a missing key gives 0, false or "" rather than an error.
 */
package com.raltatia.datacollection.configurations;

import com.raltatia.datacollection.utils.NetworkTypeUtils;
import com.raltatia.datacollection.utils.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration that ConfigDownloader last fetched from the collector (kept in the
 * preferences): the client id, the upload target and latency servers of the speed test, and the
 * settings in "config". Until one is downloaded, every setting is off or zero.
 */
public class ConfigurationManager {

    private static final String PREFERENCE = "configuration";
    /**
     * Guarded by the class lock in getInstance and save. Callers that kept an older instance keep
     * its values after a save.
     */
    private static ConfigurationManager instance;

    public final Configuration configuration;
    public final Config config;

    public static class EndpointConfig {
        public final String url;
        public final String name;

        EndpointConfig(String url, String name) {
            this.url = url;
            this.name = name;
        }
    }

    /**
     * How the download test picks its server among the latency servers.
     */
    public enum ServerSelectionMethod {
        MAX_LATENCY_THRESHOLD,
        RANDOM
    }

    /**
     * Wraps the top-level JSON object that the manager was built from.
     */
    public static class Configuration {
        final JSONObject json;

        Configuration(JSONObject json) {
            this.json = json;
        }

        /**
         * Returns 0 when id is missing.
         */
        public int getId() {
            return json.optInt("id");
        }
    }

    public static class Config {
        /**
         * Always non-null, because the manager passes an empty object when "config" is missing.
         */
        final JSONObject json;

        Config(JSONObject json) {
            this.json = json;
        }

        /**
         * Every getter below falls back to 0, false or "" when its key is missing. Before the
         * first download, all features read as disabled.
         */
        public int getScanPeriodMin() { return json.optInt("scan_period_min"); }
        public int getScanPeriodMax() { return json.optInt("scan_period_max"); }
        public long getSpeedTestPeriodMin() { return json.optLong("speed_test_period_min"); }
        public long getSpeedTestPeriodMax() { return json.optLong("speed_test_period_max"); }
        public long getWifiSpeedTestPeriodMin() { return json.optLong("wifi_speed_test_period_min"); }
        public long getWifiSpeedTestPeriodMax() { return json.optLong("wifi_speed_test_period_max"); }
        public boolean isCoreCollectionEnabled() { return json.optBoolean("core_collection_enabled"); }
        public boolean isSpeedTestEnabled() { return json.optBoolean("speed_test_enabled"); }
        public boolean isWifiSpeedTestEnabled() { return json.optBoolean("wifi_speed_test_enabled"); }
        /** Download, upload: how long each runs, in ms (the speeds routine has its own). */
        public int getDownloadSize() { return json.optInt("download_size"); }
        public int getSpeedsDownloadSize() { return json.optInt("speeds_download_size"); }
        public int getUploadSize() { return json.optInt("upload_size"); }
        public int getSpeedsUploadSize() { return json.optInt("speeds_upload_size"); }
        public int getDownloadThreads() { return json.optInt("download_threads"); }
        public int getUploadThreads() { return json.optInt("upload_threads"); }
        public long getLatencyTestTimeout() { return json.optLong("latency_test_timeout"); }
        public int getLatencyTestThreads() { return json.optInt("latency_test_threads"); }
        public long getLatencyTestCount() { return json.optLong("latency_test_count"); }
        public long getDownloadStartTimeout() { return json.optLong("download_start_timeout"); }
        public long getUploadStartTimeout() { return json.optLong("upload_start_timeout"); }
        public int getConnectTimeout() { return json.optInt("connect_timeout"); }
        public String getHmacKey() { return json.optString("hmac_key"); }

        /**
         * The highest latency (ms) at which a download server is chosen, for the generation of
         * the given network type.
         */
        public float getMaxLatencyThreshold(int networkType) {
            JSONObject thresholds = json.optJSONObject("max_latency_threshold");
            // Looks up the value for the generation's enum name first, then "UNKNOWN", then 0.
            // With only {"UNKNOWN":300}, any generation gives 300.0, and with no thresholds object
            // it gives 0.
            return thresholds == null ? 0 : (float) thresholds.optDouble(NetworkTypeUtils.getGeneration(networkType).name(),
                    thresholds.optDouble("UNKNOWN", 0));
        }
    }

    private ConfigurationManager(JSONObject json) {
        configuration = new Configuration(json);
        JSONObject settings = json.optJSONObject("config");
        // A missing "config" object gives an empty one, so every Config getter returns its
        // default.
        config = new Config(settings == null ? new JSONObject() : settings);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ConfigurationManager getInstance() {
        if (instance == null) {
            JSONObject json;
            try {
                String saved = PreferenceManager.getString(PREFERENCE);
                // A missing saved copy or unparseable saved text both become an empty object, so
                // getInstance never throws for bad data.
                json = saved == null ? new JSONObject() : new JSONObject(saved);
            } catch (JSONException e) {
                json = new JSONObject();
            }
            instance = new ConfigurationManager(json);
        }
        return instance;
    }

    /**
     * Keeps a downloaded configuration, which replaces the current one.
     */
    static synchronized void save(String json) throws JSONException {
        // The instance is replaced first and the string is written afterwards. The new values are
        // visible to getInstance even before they reach the preferences.
        instance = new ConfigurationManager(new JSONObject(json));
        PreferenceManager.putString(PREFERENCE, json);
    }

    /**
     * Returns the same singleton as getInstance.
     */
    public static ConfigurationManager getSpeedTestConfig() {
        return getInstance();
    }

    public static String getUploadTarget() {
        // Falls back to a built-in address when the key is missing.
        return getInstance().configuration.json.optString("upload_target", "http://upload-server.example");
    }

    public String getClientId() {
        // Returns "" when client_id is missing.
        return configuration.json.optString("client_id");
    }

    public List<EndpointConfig> getLatencyServers() {
        List<EndpointConfig> servers = new ArrayList<>();
        JSONArray list = configuration.json.optJSONArray("latency_servers");
        // A missing array gives an empty list. Entries without url or name get "" for those
        // fields.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject server = list.optJSONObject(i);
            servers.add(new EndpointConfig(server.optString("url"), server.optString("name")));
        }
        return servers;
    }

    public ServerSelectionMethod getServerSelectionMethod() {
        // Only the exact string "RANDOM" selects random choice. A missing key or any other value
        // gives MAX_LATENCY_THRESHOLD.
        return "RANDOM".equals(configuration.json.optString("server_selection"))
                ? ServerSelectionMethod.RANDOM : ServerSelectionMethod.MAX_LATENCY_THRESHOLD;
    }
}
