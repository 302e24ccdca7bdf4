/*
 * Contract for the feed configuration. Read-only getters cover display switches, loading and
 * preload counts, cache byte sizes, identity values such as clid, UUID, device id and user info,
 * and country and theme. A few update methods change settings at runtime. Config listeners and
 * theme listeners can be registered and removed to hear about changes.
 */
package com.yandex.zenkit.config;

import android.content.Intent;

import zen.ZenUserInfo;

public interface IZenConfig {
    /**
     * Registered listeners receive IZenConfigListener callbacks; pair each add with
     * removeListener.
     */
    void addListener(IZenConfigListener listener);

    void addThemeListener(IZenThemeListener listener);

    AutoPlayMode getAutoPlayMode();

    boolean getBlockSendZenHistory();

    boolean getClearCachedCountryOnStart();

    String getClientExperiments();

    boolean getClientSupportsJavaScript();

    String getCustomUserId();

    boolean getDelayFeedLoaders();

    boolean getDelayImageLoaders();

    boolean getDisableParallax();

    boolean getDropOutdatedFeed();

    boolean getEnableImages();

    long getFeedReloadTimeout();

    int getIconsMemCacheByteSize();

    int getImagesMemCacheByteSize();

    boolean getNewPostsOnTop();

    boolean getOpenBrowserInNewTask();

    boolean getOpenCardInWebView();

    boolean getOpenMenuInActivity();

    boolean getOpenTeaserAsCard();

    Intent getOpenUrlIntent();

    boolean getPauseWebViewTimersOnHide();

    int getPreLoadingImagesCount();

    int getPreLoadingOnScrollImagesCount();

    boolean getShowEnableImagesOption();

    boolean getShowEula();

    boolean getShowUpButton();

    boolean getShowWelcomeScreen();

    boolean getShowZenFooter();

    boolean getShowZenHeader();

    int getTeasersCount();

    boolean getTwoColumnMode();

    boolean getUseHardwareLayer();

    boolean getUseSquareImagesForTeasers();

    boolean getWebVideoEnabled();

    String getZenClid();

    String getZenClientName();

    String getZenCountry();

    String getZenDeviceId();

    String getZenExtraParams();

    String getZenFallbackCountry();

    String getZenFeedUrl();

    ZenTheme getZenTheme();

    String getZenUUID();

    String getZenUrl();

    ZenUserInfo getZenUserInfo();

    void removeListener(IZenConfigListener listener);

    void removeThemeListener(IZenThemeListener listener);

    /**
     * These five update methods are the only setting mutators in this contract; every other
     * setting is read-only through it.
     */
    void updateAutoplayMode(AutoPlayMode autoPlayMode);

    void updateEnableImages(boolean enable);

    void updateOpenCardInWebView(boolean use);

    void updateTeasersCount(int teasersCount);

    void updateZenTheme(ZenTheme zenTheme);
}
