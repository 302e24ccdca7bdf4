/*
 * Names the analytics events that VideoAdView passes to trackVideoEvent. Resume, pause, replay and
 * progress have no event here.
 */
package com.nornera.android.ads.video;

/**
 * Playback events of a video ad, as the analytics report them.
 */
public enum VideoEvent
{
    START, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETE, SKIP, MUTE, UNMUTE, CLOSE, ERROR
}
