/*
 * Two ad format constants, each carrying a lowercase label that toString returns in place of the
 * constant name.
 */
package com.nornera.android.ads.private_;

/**
 * @exclude
 *  Enumeration of Ad format types.
 *
 */
public enum AdFormat
{
    INLINE("inline"), INTERSTITIAL("interstitial");

    private String label;

    AdFormat(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        return label;
    }
}
