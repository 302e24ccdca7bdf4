/*
 * Times an ad load with the monotonic elapsed-realtime clock and reports the duration, the ad and
 * the success flag to the ads module's load tracking.
 */
package com.nornera.android.ads.util;

import android.os.SystemClock;

import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.AdsDependencyLocator;

public class ElapsedTimer
{

    private long startTime;
    private boolean running;

    public void start()
    {
        running = true;
        startTime = SystemClock.elapsedRealtime();
    }

    public void stopAndReport(Advertisement ad, boolean success)
    {
        // Nothing is reported without a prior start, and a second stop after one report is
        // ignored.
        if (running)
        {
            running = false;
            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
            AdsDependencyLocator.getAdsModule().trackAdLoad(ad, elapsedTime, success);
        }
    }

}
