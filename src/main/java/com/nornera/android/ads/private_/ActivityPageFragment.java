package com.nornera.android.ads.private_;

/**
 * A fragment that is a whole page of the ad activity, opened from an {@link ActivityPage}.
 */
public abstract class ActivityPageFragment extends BaseAdFragment
{
}
