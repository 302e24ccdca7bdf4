/*
 * Holds every option as a public field with its default, set by the host before build hands the
 * whole object to the ZenConfig constructor. Fields with no initializer start at Java's defaults:
 * null, 0 or false.
 */
package zen;

import android.content.Context;
import android.content.Intent;

import com.yandex.zenkit.config.AutoPlayMode;
import com.yandex.zenkit.config.ZenConfig;
import com.yandex.zenkit.config.ZenConfigBuilder;
import com.yandex.zenkit.config.ZenTheme;

/**
 * What a host sets before Zen.initialize, with the kit's defaults; build() makes the ZenConfig.
 */
public class ZenConfigOptions {
    public Context context;
    public String zenClid;
    public String zenCountry;
    public String uuid;
    public String deviceId;
    public String customUserId;
    public ZenUserInfo zenUserInfo;
    /**
     * LIGHT is also the theme ZenThemeManager falls back to when the config gives none.
     */
    public ZenTheme zenTheme = ZenTheme.LIGHT;
    /**
     * Autoplay starts on; VideoPlayer.isAutoplayAllowed blocks only AUTOPLAY_OFF.
     */
    public AutoPlayMode autoPlayMode = AutoPlayMode.AUTOPLAY_ALWAYS;
    public int teasersCount;
    public boolean openTeaserAsCard;
    public boolean openCardInWebView = true;
    public boolean openMenuInActivity = true;
    public boolean openBrowserInNewTask;
    public Intent openUrlIntent;
    public boolean showZenHeader = true;
    public boolean showZenFooter = true;
    public boolean showUpButton = true;
    public boolean newPostsOnTop = true;
    public boolean showWelcomeScreen;
    public boolean showEula;
    public boolean showEnableImagesOption = true;
    public boolean enableImages = true;
    public boolean webVideoEnabled;
    public boolean twoColumnMode;
    public boolean useSquareImagesForTeasers;
    public boolean pauseWebViewTimersOnHide;
    public boolean clearCachedCountryOnStart;
    public boolean delayFeedLoaders;
    public boolean delayImageLoaders;
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    public long feedReloadTimeout = 3600000L;
    public int preLoadingImagesCount = 3;
    public int preLoadingOnScrollImagesCount = 3;
    /**
     * 8 × 1024 × 1024 = 8,388,608 bytes for images; icons below get 1024 × 1024 = 1,048,576 bytes.
     */
    public int imagesMemCacheByteSize = 8 * 1024 * 1024;
    public int iconsMemCacheByteSize = 1024 * 1024;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setZenClid(String clid) {
        zenClid = clid;
    }

    public void setTeasersCount(int count) {
        teasersCount = count;
    }

    public void setOpenTeaserAsCard(boolean asCard) {
        openTeaserAsCard = asCard;
    }

    public ZenConfigBuilder setTwoColumnMode() {
        twoColumnMode = true;
        // Returns this object as the builder so calls can chain; the cast throws
        // ClassCastException unless the object really is a ZenConfigBuilder.
        return (ZenConfigBuilder) this;
    }

    public ZenConfig build() {
        // Every field is read as it stands at this call, and build runs no checks of its own.
        return new ZenConfig(this);
    }
}
