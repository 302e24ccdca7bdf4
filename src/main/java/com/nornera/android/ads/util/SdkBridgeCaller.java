/*
 * Tells the ad web view's JavaScript bridge that a native call has completed by running a script
 * in the view.
 */
package com.nornera.android.ads.util;

import android.support.annotation.NonNull;

import in.ubee.api.ui.views.AdWebView;

public class SdkBridgeCaller
{

    public static void notifyNativeCallComplete(@NonNull AdWebView adWebView)
    {
        // Produces window.sdkBridge.nativeCallComplete(); the boolean that executeScript returns
        // is dropped.
        String executionScript = String.format("%s.%s();", "window.sdkBridge", "nativeCallComplete");
        evaluateScript(adWebView, executionScript);
    }

    private static boolean evaluateScript(@NonNull AdWebView adWebView, @NonNull String executionScript)
    {
        return adWebView.executeScript(executionScript);
    }

}
