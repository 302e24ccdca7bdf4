/*
 * Template for the SDK's receivers: the final framework callback fills in the SDK context when it
 * is missing, then calls the subclass's one-argument onReceive.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltatia.datacollection.RaltaTiaNdcSdk;

/**
 * Base of the SDK's receivers. A receiver of the manifest may be the first thing the SDK runs in
 * its process, so it sets the SDK's context before handling the broadcast.
 */
public abstract class SdkBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only a broadcast arriving while no context is set stores one; a context already set is
        // kept.
        if (RaltaTiaNdcSdk.applicationContext == null) {
            RaltaTiaNdcSdk.applicationContext = context.getApplicationContext();
        }
        // Subclasses get only the intent and read the context from RaltaTiaNdcSdk instead.
        onReceive(intent);
    }

    protected abstract void onReceive(Intent intent);
}
