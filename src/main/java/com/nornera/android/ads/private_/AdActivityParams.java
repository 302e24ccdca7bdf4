/*
 * The four fields are final and only read through getters, though the Bundle itself stays mutable.
 * The two-argument constructor defaults to no arguments and the plain AdActivity class, so
 * getArguments may return null.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.os.Bundle;

import com.nornera.android.core.util.FragmentBuilder;

import in.ubee.api.ads.AdActivity;

/**
 * How the ad activity shows a fragment: the builder of the fragment, the activity's theme, the
 * fragment's arguments and the activity class (AdActivity or a subclass of it).
 */
public class AdActivityParams
{
    private final FragmentBuilder fragmentBuilder;

    private final int theme;

    private final Bundle arguments;

    /**
     * Bounded to Activity subclasses so that only an activity class can be launched;
     * ActivityPageParams pins it to AdActivity.
     */
    private final Class<? extends Activity> activityClass;

    public AdActivityParams(FragmentBuilder fragmentBuilder, int theme)
    {
        this(fragmentBuilder, theme, null, AdActivity.class);
    }

    public AdActivityParams(FragmentBuilder fragmentBuilder, int theme, Bundle arguments, Class<? extends Activity> activityClass)
    {
        this.fragmentBuilder = fragmentBuilder;
        this.theme = theme;
        this.arguments = arguments;
        this.activityClass = activityClass;
    }

    public FragmentBuilder getFragmentBuilder()
    {
        return fragmentBuilder;
    }

    public int getTheme()
    {
        return theme;
    }

    public Bundle getArguments()
    {
        return arguments;
    }

    public Class<? extends Activity> getActivityClass()
    {
        return activityClass;
    }
}
