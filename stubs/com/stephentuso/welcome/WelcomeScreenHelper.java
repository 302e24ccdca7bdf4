/* Stand-in for the welcome-screen library's helper (not served): forceShow() opens the welcome screen. */
package com.stephentuso.welcome;

import android.app.Activity;
import android.content.Intent;

public class WelcomeScreenHelper {

    private final Activity activity;
    private final Class<? extends WelcomeActivity> screen;

    public WelcomeScreenHelper(Activity activity, Class<? extends WelcomeActivity> screen) {
        this.activity = activity;
        this.screen = screen;
    }

    public void forceShow() {
        activity.startActivity(new Intent(activity, screen));
    }
}
