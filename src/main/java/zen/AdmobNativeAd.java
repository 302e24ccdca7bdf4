/*
 * Wraps either kind of AdMob native ad, app install or content, together with its placement and
 * the time it was wrapped. getNativeAd and getAd both return the same object, and marking it shown
 * keeps it from ever expiring.
 */
package zen;

/**
 * One loaded Admob native ad of a placement, as the ads manager keeps it.
 */
public class AdmobNativeAd implements Ad {
    private final Object ad;
    private final String placementId;
    /**
     * Set when this object is built, so age counts from wrapping rather than from the network's
     * load.
     */
    private final long loadedAt = System.currentTimeMillis();
    private boolean shown;

    public AdmobNativeAd(com.google.android.gms.ads.formats.NativeAppInstallAd ad, String placementId) {
        this.ad = ad;
        this.placementId = placementId;
    }

    public AdmobNativeAd(com.google.android.gms.ads.formats.NativeContentAd ad, String placementId) {
        this.ad = ad;
        this.placementId = placementId;
    }

    @Override
    public Object getNativeAd() {
        return ad;
    }

    @Override
    public Object getAd() {
        return ad;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void markShown() {
        shown = true;
    }

    /** An ad not shown within an hour of loading is dropped. */
    @Override
    public boolean isExpired() {
        // After markShown this is always false; wrapped at time 0 and never shown, it is expired
        // from 3600001 ms on.
        return !shown && System.currentTimeMillis() - loadedAt > 3600000L;
    }
}
