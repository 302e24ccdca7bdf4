/*
 * Null-tolerant emptiness checks: a null Collection or SparseArray counts as empty, so isNotEmpty
 * is false for it.
 */
package ly.persona.sdk.util;

import android.util.SparseArray;

import java.util.Collection;

public final class CollectionUtils {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isNotEmpty(SparseArray<?> array) {
        return array != null && array.size() > 0;
    }
}
