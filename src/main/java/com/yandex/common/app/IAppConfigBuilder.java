/*
 * Setters for app-wide switches and identifiers: ads, admob unit ids, debug settings, feedback and
 * its logs, unsafe-log filtering, full statistics, logging and Metrica host and id.
 * getCommonAppConfig returns the shared config as an AdRequestBuilder.
 */
package com.yandex.common.app;

import zen.AdRequestBuilder;

public interface IAppConfigBuilder {
    AdRequestBuilder getCommonAppConfig();

    void setAdFacebookEnabled(boolean value);

    void setAdmobBannerUnitId(String value);

    void setAdmobUnitId(String value);

    void setDebugSettingsEnabled(boolean value);

    void setFeedbackEnabled(boolean value);

    void setFeedbackLogsEnabled(boolean value);

    void setFilterUnsafeLogs(boolean value);

    void setFullAppStatEnabled(boolean value);

    void setLogEnabled(boolean value);

    void setMetrikaEnabled(boolean value);

    void setMetrikaHost(String value);

    void setMetrikaId(String value);
}
