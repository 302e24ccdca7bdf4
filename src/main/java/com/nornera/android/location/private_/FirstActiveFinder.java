/*
 * Picks, from one scan's measures, the access point with the highest level, walking the collection
 * once.
 */
package com.nornera.android.location.private_;

import java.util.Collection;

/**
 * Finds the access point that stands out in a scan: the first one with the strongest signal.
 */
public class FirstActiveFinder
{
    public static AccessPointMeasure findFirstActive(Collection<AccessPointMeasure> accessPoints)
    {
        AccessPointMeasure strongest = null;
        for (AccessPointMeasure accessPoint : accessPoints)
        {
            // The strict comparison keeps the earliest entry on ties. For levels -60, -50, -50 the
            // second wins, and an empty collection gives null.
            if (strongest == null || accessPoint.getLevel() > strongest.getLevel())
            {
                strongest = accessPoint;
            }
        }
        return strongest;
    }
}
