package com.raltatia.datacollection;

import okhttp3.OkHttpClient;

/**
 * What the SDK's build flavour sets. This flavour leaves the HTTP client as it is.
 */
public final class BuildConfig {

    public interface FlavourConfig {
        OkHttpClient configureHttpClient(OkHttpClient client);
    }

    public static final FlavourConfig flavourConfig = new FlavourConfig() {
        @Override
        public OkHttpClient configureHttpClient(OkHttpClient client) {
            return client;
        }
    };
}
