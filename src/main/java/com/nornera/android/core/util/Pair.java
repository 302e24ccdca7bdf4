package com.nornera.android.core.util;

import java.io.Serializable;

/**
 * This class represents a simple tuple of (key, value).
 *
 * @param <F> Key type.
 * @param <S> Value type.
 */
public class Pair<F, S> implements Serializable
{

    private F first;
    private S second;

    /**
     * Constructor for a Pair.
     * @param first
     *            the first object in the Pair
     * @param second
     *            the second object in the pair
     */
    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Retrieves the first element of the Pair.
     *
     * @return the first element of the pair.
     */
    public F getFirst() {
        return first;
    }

    /**
     * Retrieves the second element of the Pair.
     *
     * @return the second element of the pair.
     */
    public S getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Pair) {
            Pair<?, ?> p = (Pair<?, ?>) o;
            // Both elements must be non-null, or a NullPointerException is thrown here.
            return p.first.equals(first) && p.second.equals(second);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the sum, so (a, b) and (b, a) hash the same. Null elements throw.
        return first.hashCode() + second.hashCode();
    }
}
