/*
 * Holds request values that are fixed once built; the values are copied from an AdRequestBuilder
 * got from builder and turned into a request by its build.
 */
package zen;

import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * A request for ads of one placement: how many, how to fill, and the object they are kept for.
 */
public class AdRequest2 {
    public final String placementId;
    public final Bundle bundle;
    public final int count;
    public final FillStrategy fillStrategy;
    public final Object extra;
    public final WeakReference<Object> adRef;

    AdRequest2(AdRequestBuilder b) {
        placementId = b.placementId;
        bundle = b.bundle;
        count = b.count;
        fillStrategy = b.fillStrategy;
        extra = b.extra;
        // The reference object is held weakly, so the request does not keep the item alive, and
        // get() may later return null; with no reference set, the field itself is null.
        adRef = b.adRef == null ? null : new WeakReference<>(b.adRef);
    }

    public static AdRequestBuilder builder(String placementId) {
        return new AdRequestBuilder(placementId);
    }
}
