/*
 * Returns view.getRootView(); the context argument is not used.
 */
package com.mobvista.msdk.mvnative.c;

import android.content.Context;
import android.view.View;

/**
 * Finds the root of a view's hierarchy, the view whose tree observer watches it all.
 */
public final class f {

    private f() {
    }

    public static View a(Context context, View view) {
        return view.getRootView();
    }
}
