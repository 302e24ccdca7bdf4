/*
 * A singleton built when the class loads, holding the one AdsLoader; getPrefsName is static and
 * needs no instance.
 */
package zen;

/**
 * What the ad managers share in this process: one ads loader; and the name of the kit's
 * preferences file.
 */
public final class AdsEnvironment {
    private static final AdsEnvironment instance = new AdsEnvironment();
    /**
     * Built with the singleton, so every manager that calls getAdsLoader shares the same ready
     * flag and listeners.
     */
    private final AdsLoader adsLoader = new AdsLoader();

    private AdsEnvironment() {}

    public static AdsEnvironment getInstance() {
        return instance;
    }

    public AdsLoader getAdsLoader() {
        return adsLoader;
    }

    public static String getPrefsName() {
        return "zen_feed";
    }
}
