/*
 * Robolectric test of the options screen opened from the menu. Its switches write to default
 * SharedPreferences as they change, and a new LaunchActivity must show the saved states. The
 * change_themes button pushes ThemeActivity. The test relies on the defaults: shake off, tabs on.
 */
package org.telegram.zapzap.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.ThemeActivity;

@RunWith(RobolectricTestRunner.class)
public class ZapOptionsTest {

    private BaseFragment openOptions(LaunchActivity activity) {
        // Opening the options row pushes the options fragment, so it is the last one in the stack.
        activity.openMenuRow(LaunchActivity.MENU_OPTIONS);
        return activity.getFragmentsStack().get(activity.getFragmentsStack().size() - 1);
    }

    @Test
    public void switchesAreKeptAndTheThemeButtonOpensThemes() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        BaseFragment options = openOptions(activity);
        Switch shake = options.getFragmentView().findViewById(R.id.opt_shake);
        Switch tabs = options.getFragmentView().findViewById(R.id.opt_abas);
        assertFalse(shake.isChecked());
        assertTrue(tabs.isChecked());
        shake.setChecked(true);
        tabs.setChecked(false);
        // The change is saved as soon as the switch changes, before the activity is finished.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("optShake", false));

        activity.finish();
        // A new activity in the same test sees the same preferences, so the switches must come
        // back as they were set.
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        options = openOptions(activity);
        assertTrue(((Switch) options.getFragmentView().findViewById(R.id.opt_shake)).isChecked());
        assertFalse(((Switch) options.getFragmentView().findViewById(R.id.opt_abas)).isChecked());

        options.getFragmentView().findViewById(R.id.change_themes).performClick();
        assertTrue(activity.getFragmentsStack().get(activity.getFragmentsStack().size() - 1) instanceof ThemeActivity);
    }
}
