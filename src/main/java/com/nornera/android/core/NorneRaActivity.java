/*
 * Reads a serialized FragmentBuilder from the launching intent, asks it for a fragment with the
 * intent's extras, and adds that fragment to the content view. The activity finishes when no
 * builder is present or the builder returns no fragment. The fragment is built only on a fresh
 * start.
 */
package com.nornera.android.core;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.nornera.android.core.util.FragmentBuilder;

/**
 * Hosts one SDK fragment, made by the FragmentBuilder that its intent carries (see
 * PermissionsFragment.IntentBuilder) with the intent's extras as the fragment's arguments. Without
 * a builder it closes.
 */
public class NorneRaActivity extends Activity
{
    /** Intent extra holding the FragmentBuilder (the key PermissionsFragment.IntentBuilder writes). */
    public static final String EXTRA_FRAGMENT_BUILDER = "Y2Y500DEYHIFAYWWFDWC";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            // With a saved state, the fragment manager restores the earlier fragment, so adding
            // another here would stack two.
            return;
        }
        FragmentBuilder builder = (FragmentBuilder) getIntent().getSerializableExtra(EXTRA_FRAGMENT_BUILDER);
        // A builder that returns null is handled the same as a missing builder.
        Fragment fragment = builder != null ? builder.buildFragment(this, getIntent().getExtras()) : null;
        if (fragment == null)
        {
            finish();
            return;
        }
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
