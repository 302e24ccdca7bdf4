/*
 * Returns fixed AdMob application and ad unit ids as literals; AdsInitializer passes the
 * application id to MobileAds.
 */
package zen;

/**
 * The AdMob ids the feed's ad cards use: Google's public sample ids, which serve test ads.
 */
public final class AdmobSettings {
    private AdmobSettings() {}

    public static String getAppId() {
        return "ca-app-pub-3940256099942544~3347511713";
    }

    public static String getAdUnitId() {
        return "ca-app-pub-3940256099942544/2247696110";
    }
}
