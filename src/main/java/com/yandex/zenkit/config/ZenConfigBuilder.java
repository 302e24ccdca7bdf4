package com.yandex.zenkit.config;

import zen.ZenConfigOptions;

/**
 * Options builder in which two-column mode cannot be turned on: twoColumnModeSupported reports
 * false, and setTwoColumnMode throws IllegalStateException.
 */
public class ZenConfigBuilder extends ZenConfigOptions {
    public boolean twoColumnModeSupported() {
        return false;
    }

    @Override
    public ZenConfigBuilder setTwoColumnMode() {
        throw new IllegalStateException("Two column mode not supported in this version");
    }
}
