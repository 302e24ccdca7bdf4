/*
 * Builds an insert intent on the calendar events content URI and lets Device.canHandleIntent
 * decide, so the answer follows the apps installed at call time.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.nornera.android.core.profile.Device;

/**
 * Whether an ad may add an event to the calendar: an app on the device takes an event to insert.
 */
public final class CalendarHelper
{
    private CalendarHelper()
    {
    }

    public static boolean isCalendarSupported(Context context)
    {
        return Device.canHandleIntent(context, new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI));
    }
}
