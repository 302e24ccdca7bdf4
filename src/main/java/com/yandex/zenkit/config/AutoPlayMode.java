/*
 * The three autoplay settings for feed videos: always, on Wi-Fi only, or never.
 */
package com.yandex.zenkit.config;

/**
 * When feed videos start playing by themselves.
 */
public enum AutoPlayMode {
    AUTOPLAY_ALWAYS, AUTOPLAY_WIFI_ONLY, AUTOPLAY_OFF
}
