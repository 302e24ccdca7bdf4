/*
 * Compile-time stand-in for the Unity engine's player class (the host program of ly.persona.sdk
 * .UnityBridge), holding only the members the bridge calls. The build deletes its class file after
 * compiling (pom: unity-compile-only), so at run time UnityBridge.hasUnity() finds no Unity, as in
 * an app without the engine.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;

    /**
     * Does nothing here, whereas Unity calls the named method on the named GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
    }
}
