/*
 * Entry point that cannot be instantiated; init forwards the given context to HandyHolder.init.
 */
package com.belmemex.simplerecycler;

import android.content.Context;

import com.belmemex.handyholder.HandyHolder;

public final class SimpleRecycler {

    private SimpleRecycler() {}

    /**
     * Init HandyHolder
     * @param context app context
     */
    public static void init(Context context) {
        HandyHolder.init(context);
    }
}
