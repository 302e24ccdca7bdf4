/*
 * Subclasses supply ActivityPageParams, which always target AdActivity itself.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

/**
 * A page that an ad can open in the ad activity: whether it can be shown, and how.
 */
public abstract class ActivityPage
{
    public abstract boolean isValid(Context context);

    public abstract ActivityPageParams getParams();
}
