/*
 * Fixes the activity class to AdActivity, so a page chooses only its fragment builder, theme and
 * arguments, never an AdActivity subclass.
 */
package com.nornera.android.ads.private_;

import android.os.Bundle;

import com.nornera.android.core.util.FragmentBuilder;

import in.ubee.api.ads.AdActivity;

/**
 * The ad activity's params of an {@link ActivityPage}.
 */
public class ActivityPageParams extends AdActivityParams
{
    public ActivityPageParams(FragmentBuilder fragmentBuilder, int theme, Bundle arguments)
    {
        super(fragmentBuilder, theme, arguments, AdActivity.class);
    }
}
