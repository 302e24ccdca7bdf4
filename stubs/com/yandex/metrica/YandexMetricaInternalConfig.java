/* Stand-in for the internal AppMetrica API that no served mobmetricalib (2.40-3.16.2) holds: only the members the news feed (com.yandex.common.metrica) calls. Events go to the served public YandexMetrica 2.78. */
package com.yandex.metrica;

public class YandexMetricaInternalConfig {
    final String apiKey;
    final String customHost;

    private YandexMetricaInternalConfig(Builder builder) {
        apiKey = builder.apiKey;
        customHost = builder.customHost;
    }

    public static Builder newBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static class Builder {
        private final String apiKey;
        private String customHost;

        Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder setCustomHost(String host) {
            customHost = host;
            return this;
        }

        public YandexMetricaInternalConfig build() {
            return new YandexMetricaInternalConfig(this);
        }
    }
}
