package com.nornera.android.ads.core;

/**
 * What an ad request does with the ad server's answer (see {@link AdParser}).
 */
public interface AdRequestHandler
{
}
