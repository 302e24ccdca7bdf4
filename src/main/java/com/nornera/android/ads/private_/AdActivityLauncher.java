/*
 * Splits launching into a context-dependent readiness check and params creation that needs no
 * context.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

/**
 * Makes the ad activity's params for an ad that is ready to be shown.
 */
public abstract class AdActivityLauncher
{
    public abstract boolean canLaunch(Context context);

    public abstract AdActivityParams createActivityParams();
}
