/*
 * A base view holder that also keeps one static context for the whole process. init must be
 * called, with the application context, before getContext returns anything but null.
 */
package com.belmemex.handyholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The list library's view holder; init keeps the app context that the library's helpers use.
 */
public abstract class HandyHolder extends RecyclerView.ViewHolder {

    private static Context context;

    public HandyHolder(View itemView) {
        super(itemView);
    }

    /**
     * A later call replaces the stored context.
     */
    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
