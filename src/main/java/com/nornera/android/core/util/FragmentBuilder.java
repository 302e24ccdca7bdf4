package com.nornera.android.core.util;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import java.io.Serializable;

/**
 * Interface to instantiate a specific fragment for a given activity.
 * The instantiation is made lazily.
 *
 */
public interface FragmentBuilder<T extends Fragment> extends Serializable {

    /**
     * Build a new instance of fragment.
     *
     * @param parent the parent activity.
     * @param extras optional extra params.
     * @return a new Fragment instance.
     */
    T buildFragment(Activity parent, Bundle extras);

}
