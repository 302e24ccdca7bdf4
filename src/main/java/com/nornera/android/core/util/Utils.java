package com.nornera.android.core.util;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * A general purpose class providing utility methods for frequent tasks.
 */
public final class Utils
{

    private Utils()
    {

    }

    /**
     * Helper method to determine if a bitmask has a specific bit set.
     *
     * @param bitMask a bit mask
     * @param flag    the desired flag
     * @return true if bit set
     */
    public static boolean bitMaskContainsFlag(int bitMask, int flag)
    {
        return (bitMask & flag) != 0;
    }

    /**
     * Helper method for equals() implementations.  Handles nulls nicely.
     */
    public static boolean equals(Object o1, Object o2)
    {
        return (o1 == null) ? o2 == null : o1.equals(o2);
    }

    /**
     * Generate a unique identifier by using the UUID class with a random
     * read that produces version 4 UUIDs.
     *
     * @return UUID in string form
     */
    public static String generateIdentifier()
    {
        return UUID.randomUUID().toString();
    }

    private static <T> Set<T> intersect(Set<T> set1, Set<T> set2)
    {
        Set<T> intersection = new HashSet<T>(set1);
        intersection.retainAll(set2);
        return intersection;
    }

    /**
     * @return Jaccard similarity coefficient
     */
    public static <T> float intersectionRatio(Set<T> set1, Set<T> set2)
    {
        Set<T> intersection = intersect(set1, set2);
        // Gives the union size by inclusion-exclusion; for {a,b} and {b,c} that is 2+2-1=3, so the
        // ratio is 1/3. Two empty sets give 0 and do not divide by zero.
        int union = set1.size() + set2.size() - intersection.size();
        return union != 0 ? ((float) intersection.size()) / union : 0f;
    }

    /**
     * Generates Random and Alpha Numeric String.
     *
     * @param size keys size.
     * @return random alpha and numeric string.
     */
    public static String generateRandomAlphaNumString(int size)
    {
        StringBuilder builder = new StringBuilder();
        Random rnd = new Random();
        while (builder.length() < size)
        {
            // nextFloat() is below 1.0, so the index stays within 0..35. java.util.Random is not
            // cryptographically strong.
            int index = (int) (rnd.nextFloat() * "abcdefghijklmnopqrstuvwxyz1234567890".length());
            builder.append("abcdefghijklmnopqrstuvwxyz1234567890".charAt(index));
        }
        return builder.toString();
    }


    /** The text without its accents ("São" gives "Sao"). */
    public static String stripAccents(String text)
    {
        return java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
