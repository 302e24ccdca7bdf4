package com.raltatia.datacollection.sending;

import android.content.pm.PackageManager;
import android.os.Handler;

import com.raltatia.datacollection.utils.PreferenceManager;
import com.raltatia.datacollection.utils.Utils;

import java.util.Random;
import java.util.TimeZone;

public class DailySendingConfig {
    static final String TAG = DailySendingConfig.class.getSimpleName();

    // Recorded send time
    static long lastSend = 0;
    // Last send time read from the database
    private static long lastSendCheck = 0;
    // 46800000 (13h) marks an offset that hasn't been set yet
    private static Integer randomOffset = 46800000;

    /**
     * Tells whether a daily data upload should be performed now.
     *
     * @return  Whether a daily upload should be done.
     */
    static boolean shouldSend() {
        // Read again from the database whenever the hour since the last value has passed, so the
        // one-hour gate below sees later sends.
        if (System.currentTimeMillis() >= lastSendCheck + 60 * 60 * 1000) {
            lastSendCheck = SendingDatabase.getInstance().getLastSendTime(SendSingleDb.SendSchedule.DAILY);
        }

        // Nothing to do within an hour of the last recorded send
        if (System.currentTimeMillis() < lastSendCheck + 60 * 60 * 1000) {
            return false;
        }

        long lastSuccessTime;
        // Cache the last success time in memory for subsequent checks
        if (lastSend == 0) {
            lastSuccessTime = lastSend = SendingDatabase.getInstance().getLastSuccessTime(SendSingleDb.SendSchedule.DAILY);
        } else {
            lastSuccessTime = lastSend;
        }

        // If nothing has been recorded, start from two days before the install time
        if (lastSend == 0) {
            try {
                // Example: install time T gives lastSend = T - 172,800,000 ms, so the first daily
                // send is already overdue. If this throws, lastSend and lastSuccessTime stay 0.
                lastSend = Utils.getFirstInstallTime() - 2 * 24 * 60 * 60 * 1000;
                lastSuccessTime = lastSend;
            } catch (PackageManager.NameNotFoundException e) {
            } catch (Exception e) {
            }
        } else if (lastSend > System.currentTimeMillis()) {
            // in case someone changes the clock back
            SendingDatabase.getInstance().updateLastSendTime(SendSingleDb.SendSchedule.DAILY);
            lastSuccessTime = lastSend;
        }

        int offset = getSendOffset();
        long boundary = computeNextBoundary(lastSuccessTime, offset);
        long gap = boundary - lastSuccessTime;
        // Passes gap, and gap plus 16 hours (24h - 8h), as the bounds. Example: gap 5h gives 5h
        // and 21h after the last success.
        boolean ret = SendingConfig.getInstance().isDue(lastSuccessTime, gap, gap + 24 * 60 * 60 * 1000 - 8 * 60 * 60 * 1000);
        if (ret) {
            // Marks a send in memory so calls within the next 10 s see the new time. Clearing
            // lastSend afterwards makes the next check reload the success time from the database.
            // new Handler() needs a Looper on the calling thread, so this must not run on a plain
            // worker thread.
            lastSend = System.currentTimeMillis();
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    lastSend = 0;
                }
            }, 10000);
        }
        return ret;
    }

    /*
     * Computes the next day boundary after lastSend, moved back by 'offset' ms.
     */
    private static long computeNextBoundary(long lastSend, long offset) {
        // Rounds up to the next multiple of one day (86,400,000 ms) since the epoch, then moves
        // back by offset. Example: lastSend = 10 days + 1h and offset = 2h give 11 days - 2h = 10
        // days 22h, a gap of 21h. A negative offset moves the boundary past the day mark. If the
        // result falls before lastSend, one day is added.
        long boundary = (long) Math.ceil(lastSend / (double) (24 * 60 * 60 * 1000)) *
                (24 * 60 * 60 * 1000) - offset;
        if (boundary < lastSend) boundary += 24 * 60 * 60 * 1000;
        return boundary;
    }

    /**
     * Computes time until next send, based on last sent milliseconds.
     *
     * @param lastSendTime  A 'last sent' timestamp.
     * @return  How many milliseconds until daily send.
     */
    public static long getTimeUntilNextSend(long lastSendTime) {
        // compute the next boundary fully in local time
        long localtimeGap =
                computeNextBoundary(
                        lastSendTime,
                        TimeZone.getDefault().getOffset(System.currentTimeMillis())) - lastSendTime;
        // Local gap minus one hour plus the send offset, folded into 0..24h. Example: gap 10h and
        // offset -3h give 6h. Gap 2h and offset -3h give -2h, which becomes 22h.
        long remaining = (localtimeGap - 60 * 60 * 1000) + getSendOffset();
        if (remaining < 0) remaining += 24 * 60 * 60 * 1000;
        if (remaining > 24 * 60 * 60 * 1000) remaining -= 24 * 60 * 60 * 1000;
        return remaining;
    }

    /*
     * Gets the send offset stored in the preferences, picking and storing a random one in the
     * interval -12h - 12h if none is stored yet.
     *
     * @return  The effective send offset MS for this phone.
     */
    private static int getSendOffset() {
        // 46800000 marks an unset offset, both in memory and in the preferences. Random offsets
        // fall in -43,200,000..43,199,999, so a real offset never equals the marker. Once chosen,
        // the offset is stored and reused, keeping this device's send time stable.
        if (randomOffset == null || randomOffset == 46800000) {
            // see if we stored a random offset in the preferences
            randomOffset = PreferenceManager.getDailySendOffset();
            if (randomOffset == 46800000) {
                // random offset not initialized
                // get a random offset between -12h and 12h
                randomOffset = (new Random()).nextInt(24 * 60 * 60 * 1000) - 12 * 60 * 60 * 1000;
                // storing new random offset in the preferences
                PreferenceManager.setDailySendOffset(randomOffset);
            }
        }

        return randomOffset;
    }
}
