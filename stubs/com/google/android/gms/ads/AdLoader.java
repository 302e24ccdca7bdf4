/*
 * Stand-in for the AdMob native ad loader, an ad service that can't be had here; the app only keeps a
 * field of this type.
 */
package com.google.android.gms.ads;

public class AdLoader {
}
