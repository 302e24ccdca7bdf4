/*
 * Extends IReporter with app environment key-value pairs, user info, a manual buffer flush, a
 * dispatch period in seconds and a maximum report count.
 */
package com.yandex.metrica;

public interface IReporterInternal extends IReporter {
    void clearAppEnvironment();

    void putAppEnvironmentValue(String key, String value);

    void reportUserInfoEvent(UserInfo userInfo);

    void sendEventsBuffer();

    void setDispatchPeriodSeconds(int seconds);

    void setMaxReportsCount(int count);

    void setUserInfo(UserInfo userInfo);
}
