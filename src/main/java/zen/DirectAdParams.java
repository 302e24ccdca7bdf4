/*
 * Value object for keying Direct loads. equals and hashCode compare all five fields through one
 * array, so equal params can key a map.
 */
package zen;

import java.util.Arrays;

/**
 * What a Direct ad load asks for: the placement, the distribution id, and which kinds of ads.
 * Equal params share one loader.
 */
public class DirectAdParams {
    public final String placementId;
    final Object distributionId;
    final boolean anyImages;
    final boolean onlyApps;
    final boolean preload;

    public DirectAdParams(String placementId, Object distributionId, boolean anyImages, boolean onlyApps, boolean preload) {
        this.placementId = placementId;
        this.distributionId = distributionId;
        this.anyImages = anyImages;
        this.onlyApps = onlyApps;
        this.preload = preload;
    }

    @Override
    public boolean equals(Object o) {
        // Arrays.equals compares element by element, so a null placementId or distributionId
        // matches only another null. The booleans are boxed into the array.
        return o instanceof DirectAdParams && Arrays.equals(key(), ((DirectAdParams) o).key());
    }

    @Override
    public int hashCode() {
        // Built from the same array as equals, so equal params always hash alike. A new array is
        // made on every call.
        return Arrays.hashCode(key());
    }

    private Object[] key() {
        return new Object[]{placementId, distributionId, anyImages, onlyApps, preload};
    }
}
