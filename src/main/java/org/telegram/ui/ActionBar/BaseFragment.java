/*
 * Base of the screens that LaunchActivity stacks. The host calls setParentActivity, then
 * onFragmentCreate, then createView, and lays the action bar above the returned view. Afterwards
 * it drives onResume, onPause, onActivityResultFragment, onLowMemory and onFragmentDestroy.
 * Subclasses override only the hooks they need, and the navigation helpers merely forward to the
 * host, doing nothing without one.
 */
package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.telegram.ui.LaunchActivity;

/**
 * A screen hosted by LaunchActivity: the host makes its action bar, calls createView once, and shows the
 * two together; presentFragment and finishFragment go forward and back.
 */
public class BaseFragment {

    /**
     * Holds the view that createView built; the host falls back to this field when createView
     * returns null.
     */
    protected View fragmentView;
    protected ActionBar actionBar;
    protected Bundle arguments;
    protected boolean swipeBackEnabled = true;
    protected LaunchActivity parentActivity;

    public BaseFragment() {
    }

    public BaseFragment(Bundle args) {
        arguments = args;
    }

    /**
     * Returning false makes the host drop the screen before any view is made.
     */
    public boolean onFragmentCreate() {
        return true;
    }

    public void onFragmentDestroy() {
    }

    /**
     * The default returns null, so a subclass that sets fragmentView itself and returns null is
     * still shown.
     */
    public View createView(Context context) {
        return null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
    }

    /** Back pressed: true lets the host close this screen. */
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Null means the host has no colours to re-apply for this screen.
     */
    public ThemeDescription[] getThemeDescriptions() {
        return null;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public View getFragmentView() {
        return fragmentView;
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    public Activity getParentActivity() {
        return parentActivity;
    }

    /** Called by the host before createView. */
    public void setParentActivity(LaunchActivity activity) {
        parentActivity = activity;
        // The bar is made only once, so a later call with another activity keeps the first bar. A
        // null activity leaves any bar in place but clears the host, which turns the navigation
        // helpers into no-ops.
        if (actionBar == null && activity != null) {
            actionBar = new ActionBar(activity);
        }
    }

    public boolean presentFragment(BaseFragment fragment) {
        // Without a host this returns false and nothing is shown.
        return parentActivity != null && parentActivity.presentFragment(fragment);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        // With removeLast true the host destroys the current top screen before showing the new
        // one.
        return parentActivity != null && parentActivity.presentFragment(fragment, removeLast, false);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast, boolean forceWithoutAnimation) {
        return parentActivity != null && parentActivity.presentFragment(fragment, removeLast, forceWithoutAnimation);
    }

    public void finishFragment() {
        if (parentActivity != null) {
            // The host ignores a screen that is not on its stack, so calling this twice is
            // harmless.
            parentActivity.removeFragment(this);
        }
    }
}
