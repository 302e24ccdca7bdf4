/*
 * Supplies the fixed address from which the SDK fetches its configuration.
 */
package com.raltatia.datacollection.configurations;

/**
 * Where the SDK's configuration is served.
 */
public class NetworkConfigImpl {
    public String getConfigUrl() {
        return "https://collector.example/android/v3/config";
    }
}
