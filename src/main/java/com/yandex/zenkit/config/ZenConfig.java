/*
 * Holds feed settings copied from a ZenConfigOptions at construction and serves them through
 * IZenConfig. When the options carry a context, three user-changeable settings (web-view cards,
 * images and autoplay mode) are reloaded from shared preferences over the option values, and the
 * matching update methods write them back. Other changes stay in memory. Country, teaser count,
 * custom user id and user info changes notify the config listener set, and theme updates notify
 * the theme listener set. Several getters return fixed values instead of fields.
 */
package com.yandex.zenkit.config;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Iterator;

import zen.AdsEnvironment;
import zen.FeedListenerSet;
import zen.ZenConfigOptions;
import zen.ZenUserInfo;

public class ZenConfig implements IZenConfig {
    private boolean clearCachedCountryOnStart;
    private boolean delayFeedLoaders;
    private boolean delayImageLoaders;
    private String deviceId;
    private boolean enableImages;
    private long feedReloadTimeout;
    private int iconsMemCacheByteSize;
    private int imagesMemCacheByteSize;
    private String customUserId;
    private boolean newPostsOnTop;
    private boolean openBrowserInNewTask;
    private boolean openCardInWebView;
    private boolean openMenuInActivity;
    private boolean openTeaserAsCard;
    private Intent openUrlIntent;
    private boolean pauseWebViewTimersOnHide;
    private int preLoadingImagesCount;
    private int preLoadingOnScrollImagesCount;
    /**
     * Null when the options had no context; every preference read and write is guarded on it.
     */
    private SharedPreferences prefs;
    private boolean showEnableImagesOption;
    private boolean showEula;
    private boolean showUpButton;
    private boolean showWelcomeScreen;
    private boolean showZenFooter;
    private boolean showZenHeader;
    /**
     * Never negative, because both the constructor and updateTeasersCount clamp it with
     * Math.max(0, …).
     */
    private int teasersCount;
    /**
     * Fixed at construction; no method here changes it.
     */
    private final boolean twoColumnMode;
    private String uuid;
    private boolean useSquareImagesForTeasers;
    private AutoPlayMode videoAutoPlayMode;
    private boolean webVideoEnabled;
    /**
     * zenClid and zenClientName are filled only by parseZenClid and hold "" rather than null when
     * the input lacks them.
     */
    protected String zenClid;
    protected String zenClientName;
    private final FeedListenerSet zenConfigListeners;
    private String zenCountry;
    protected String zenExtraParams;
    protected String zenFallbackCountry;
    protected String zenUrl;
    private ZenTheme zenTheme;
    private final FeedListenerSet zenThemeListeners;
    private ZenUserInfo zenUserInfo;

    public ZenConfig(ZenConfigOptions opt) {
        this.zenConfigListeners = new FeedListenerSet();
        this.zenThemeListeners = new FeedListenerSet();
        this.uuid = opt.uuid;
        this.deviceId = opt.deviceId;
        this.zenCountry = opt.zenCountry;
        this.customUserId = opt.customUserId;
        this.showZenFooter = opt.showZenFooter;
        this.showZenHeader = opt.showZenHeader;
        this.openCardInWebView = opt.openCardInWebView;
        this.showEula = opt.showEula;
        this.pauseWebViewTimersOnHide = opt.pauseWebViewTimersOnHide;
        this.showWelcomeScreen = opt.showWelcomeScreen;
        // Negative option values are clamped, so -3 becomes 0.
        this.teasersCount = Math.max(0, opt.teasersCount);
        this.feedReloadTimeout = opt.feedReloadTimeout;
        this.showEnableImagesOption = opt.showEnableImagesOption;
        this.enableImages = opt.enableImages;
        this.zenUserInfo = opt.zenUserInfo;
        this.openMenuInActivity = opt.openMenuInActivity;
        this.openTeaserAsCard = opt.openTeaserAsCard;
        this.twoColumnMode = opt.twoColumnMode;
        this.clearCachedCountryOnStart = opt.clearCachedCountryOnStart;
        this.showUpButton = opt.showUpButton;
        this.newPostsOnTop = opt.newPostsOnTop;
        this.zenTheme = opt.zenTheme;
        this.preLoadingImagesCount = opt.preLoadingImagesCount;
        this.preLoadingOnScrollImagesCount = opt.preLoadingOnScrollImagesCount;
        this.imagesMemCacheByteSize = opt.imagesMemCacheByteSize;
        this.iconsMemCacheByteSize = opt.iconsMemCacheByteSize;
        this.openBrowserInNewTask = opt.openBrowserInNewTask;
        this.useSquareImagesForTeasers = opt.useSquareImagesForTeasers;
        this.webVideoEnabled = opt.webVideoEnabled;
        this.videoAutoPlayMode = opt.autoPlayMode;
        this.delayFeedLoaders = opt.delayFeedLoaders;
        this.delayImageLoaders = opt.delayImageLoaders;
        this.openUrlIntent = opt.openUrlIntent;
        parseZenClid(opt.zenClid);
        if (opt.context != null) {
            // Mode 0 is Context.MODE_PRIVATE.
            this.prefs = opt.context.getSharedPreferences(AdsEnvironment.getPrefsName(), 0);
            // A stored user choice wins over the option value; the option value is only the
            // default when the key is absent.
            this.openCardInWebView = this.prefs.getBoolean("FeedController.UseWebView", this.openCardInWebView);
            this.enableImages = this.prefs.getBoolean("FeedController.EnableImages", this.enableImages);
            try {
                // valueOf throws on a stored name that matches no constant, and the catch then
                // picks AUTOPLAY_ALWAYS rather than the option value. A null option mode also ends
                // here, because the NullPointerException from name() is caught by the same
                // handler.
                this.videoAutoPlayMode = AutoPlayMode.valueOf(this.prefs.getString("FeedController.AutoplayMode", this.videoAutoPlayMode.name()));
            } catch (Exception e) {
                this.videoAutoPlayMode = AutoPlayMode.AUTOPLAY_ALWAYS;
            }
        }
    }

    private void fireTeasersCountChanged() {
        Iterator it = this.zenConfigListeners.iterator();
        while (it.hasNext()) {
            ((IZenConfigListener) it.next()).onTeasersCountChanged();
        }
    }

    private void fireZenCounryChanged() {
        Iterator it = this.zenConfigListeners.iterator();
        while (it.hasNext()) {
            ((IZenConfigListener) it.next()).onZenCountryChanged();
        }
    }

    @Override
    public void addListener(IZenConfigListener l) {
        // Removes any existing registration of l before adding it, so repeated calls leave a
        // single registration; addThemeListener does the same.
        this.zenConfigListeners.remove(l);
        this.zenConfigListeners.add(l);
    }

    @Override
    public void addThemeListener(IZenThemeListener l) {
        this.zenThemeListeners.remove(l);
        this.zenThemeListeners.add(l);
    }

    /**
     * Tells each config listener onZenConfigChanged; updateCustomUserId and updateZenUserInfo call
     * it after storing their value.
     */
    void fireListeners() {
        Iterator it = this.zenConfigListeners.iterator();
        while (it.hasNext()) {
            ((IZenConfigListener) it.next()).onZenConfigChanged();
        }
    }

    void fireSendZenHistoryChanged() {
        Iterator it = this.zenConfigListeners.iterator();
        while (it.hasNext()) {
            ((IZenConfigListener) it.next()).onSendZenHistoryChanged();
        }
    }

    @Override
    public AutoPlayMode getAutoPlayMode() {
        return this.videoAutoPlayMode;
    }

    /**
     * This method and getClientExperiments, getClientSupportsJavaScript, getDisableParallax,
     * getDropOutdatedFeed, getUseHardwareLayer and getZenFeedUrl return constants, so neither
     * options nor preferences can change them.
     */
    @Override
    public boolean getBlockSendZenHistory() {
        return false;
    }

    @Override
    public boolean getClearCachedCountryOnStart() {
        return this.clearCachedCountryOnStart;
    }

    @Override
    public String getClientExperiments() {
        return null;
    }

    @Override
    public boolean getClientSupportsJavaScript() {
        return true;
    }

    @Override
    public String getCustomUserId() {
        return this.customUserId;
    }

    @Override
    public boolean getDelayFeedLoaders() {
        return this.delayFeedLoaders;
    }

    @Override
    public boolean getDelayImageLoaders() {
        return this.delayImageLoaders;
    }

    @Override
    public boolean getDisableParallax() {
        return false;
    }

    @Override
    public boolean getDropOutdatedFeed() {
        return false;
    }

    @Override
    public boolean getEnableImages() {
        // Images are forced on while the enable-images option is hidden.
        // showEnableImagesOption=false with enableImages=false gives true;
        // showEnableImagesOption=true with enableImages=false gives false.
        return !this.showEnableImagesOption || this.enableImages;
    }

    @Override
    public long getFeedReloadTimeout() {
        return this.feedReloadTimeout;
    }

    @Override
    public int getIconsMemCacheByteSize() {
        return this.iconsMemCacheByteSize;
    }

    @Override
    public int getImagesMemCacheByteSize() {
        return this.imagesMemCacheByteSize;
    }

    @Override
    public boolean getNewPostsOnTop() {
        return this.newPostsOnTop;
    }

    @Override
    public boolean getOpenBrowserInNewTask() {
        return this.openBrowserInNewTask;
    }

    @Override
    public boolean getOpenCardInWebView() {
        return this.openCardInWebView;
    }

    @Override
    public boolean getOpenMenuInActivity() {
        return this.openMenuInActivity;
    }

    @Override
    public boolean getOpenTeaserAsCard() {
        return this.openTeaserAsCard;
    }

    @Override
    public Intent getOpenUrlIntent() {
        return this.openUrlIntent;
    }

    @Override
    public boolean getPauseWebViewTimersOnHide() {
        return this.pauseWebViewTimersOnHide;
    }

    @Override
    public int getPreLoadingImagesCount() {
        return this.preLoadingImagesCount;
    }

    @Override
    public int getPreLoadingOnScrollImagesCount() {
        return this.preLoadingOnScrollImagesCount;
    }

    @Override
    public boolean getShowEnableImagesOption() {
        return this.showEnableImagesOption;
    }

    @Override
    public boolean getShowEula() {
        return this.showEula;
    }

    @Override
    public boolean getShowUpButton() {
        return this.showUpButton;
    }

    @Override
    public boolean getShowWelcomeScreen() {
        return this.showWelcomeScreen;
    }

    @Override
    public boolean getShowZenFooter() {
        return this.showZenFooter;
    }

    @Override
    public boolean getShowZenHeader() {
        return this.showZenHeader;
    }

    @Override
    public int getTeasersCount() {
        return this.teasersCount;
    }

    @Override
    public boolean getTwoColumnMode() {
        return this.twoColumnMode;
    }

    @Override
    public boolean getUseHardwareLayer() {
        return false;
    }

    @Override
    public boolean getUseSquareImagesForTeasers() {
        return this.useSquareImagesForTeasers;
    }

    @Override
    public boolean getWebVideoEnabled() {
        return this.webVideoEnabled;
    }

    @Override
    public String getZenClid() {
        return this.zenClid;
    }

    @Override
    public String getZenClientName() {
        return this.zenClientName;
    }

    @Override
    public String getZenCountry() {
        return this.zenCountry;
    }

    @Override
    public String getZenDeviceId() {
        return this.deviceId;
    }

    @Override
    public String getZenExtraParams() {
        return this.zenExtraParams;
    }

    @Override
    public String getZenFallbackCountry() {
        return this.zenFallbackCountry;
    }

    @Override
    public String getZenFeedUrl() {
        return "";
    }

    @Override
    public ZenTheme getZenTheme() {
        return this.zenTheme;
    }

    @Override
    public String getZenUUID() {
        return this.uuid;
    }

    @Override
    public String getZenUrl() {
        return this.zenUrl;
    }

    @Override
    public ZenUserInfo getZenUserInfo() {
        return this.zenUserInfo;
    }

    // Accepts either "<clid>" or "<clientName>:<clid>".
    protected void parseZenClid(String fullClid) {
        String clid;
        // Both fields are reset first, so null or empty input leaves "" in each instead of earlier
        // values.
        this.zenClid = "";
        this.zenClientName = "";
        if (!TextUtils.isEmpty(fullClid)) {
            // Splits at the first separator: "news:123" gives client name "news" and clid "123". A
            // leading separator yields an empty client name, and a trailing one an empty clid.
            int pos = fullClid.indexOf(58);
            if (pos < 0) {
                clid = fullClid;
                this.zenClid = clid;
            } else {
                clid = fullClid.substring(pos + 1);
                this.zenClid = clid;
                this.zenClientName = fullClid.substring(0, pos);
            }
        }
    }

    @Override
    public void removeListener(IZenConfigListener l) {
        this.zenConfigListeners.remove(l);
    }

    @Override
    public void removeThemeListener(IZenThemeListener l) {
        this.zenThemeListeners.remove(l);
    }

    /**
     * Also marks the cached country for clearing on start; nothing here sets that flag back to
     * false. Config listeners then get onZenCountryChanged.
     */
    public void resetZenCountry(String country) {
        this.zenCountry = country;
        this.clearCachedCountryOnStart = true;
        fireZenCounryChanged();
    }

    /**
     * Package-private, and no listener is notified.
     */
    void setZenDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * mode must be non-null when prefs exist, since name() is called on it. It is stored as the
     * enum name so the constructor can read it back with valueOf. apply() writes asynchronously,
     * and no listener is notified.
     */
    @Override
    public void updateAutoplayMode(AutoPlayMode mode) {
        this.videoAutoPlayMode = mode;
        if (this.prefs != null) {
            this.prefs.edit().putString("FeedController.AutoplayMode", this.videoAutoPlayMode.name()).apply();
        }
    }

    public void updateCustomUserId(String userId) {
        this.customUserId = userId;
        fireListeners();
    }

    @Override
    public void updateEnableImages(boolean enable) {
        // Stores the raw choice, but getEnableImages still reports true while
        // showEnableImagesOption is false.
        this.enableImages = enable;
        if (this.prefs != null) {
            this.prefs.edit().putBoolean("FeedController.EnableImages", enable).apply();
        }
    }

    @Override
    public void updateOpenCardInWebView(boolean use) {
        this.openCardInWebView = use;
        // Saved under the same key the constructor reads, so the choice survives a new instance.
        if (this.prefs != null) {
            this.prefs.edit().putBoolean("FeedController.UseWebView", use).apply();
        }
    }

    @Override
    public void updateTeasersCount(int teasersCount) {
        // Clamped as in the constructor, so -5 becomes 0; listeners are told even when the value
        // did not change.
        this.teasersCount = Math.max(0, teasersCount);
        fireTeasersCountChanged();
    }

    @Override
    public void updateZenTheme(ZenTheme theme) {
        // Kept in memory only; each theme listener receives the new theme.
        this.zenTheme = theme;
        Iterator it = this.zenThemeListeners.iterator();
        while (it.hasNext()) {
            ((IZenThemeListener) it.next()).onZenThemeChange(theme);
        }
    }

    public void updateZenUserInfo(ZenUserInfo userInfo) {
        this.zenUserInfo = userInfo;
        fireListeners();
    }
}
