/*
 * Reads the pause between round trips of the latency test from the loaded configuration's JSON,
 * with a default.
 */
package com.raltatia.datacollection.configurations;

/**
 * Timing of the single-server latency test, from the configuration's settings.
 */
public class SdkConfiguration {
    /** The pause between two round trips, in ms. */
    public long getPingInterval() {
        // Falls back to 100 ms when the key is absent or its value can't be read as a number.
        return ConfigurationManager.getInstance().config.json.optLong("ping_interval", 100);
    }
}
