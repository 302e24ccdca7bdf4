/*
 * Drives the insights trigger path under Robolectric: a broadcast, or a direct onReceive, reaches
 * ScheduleAlarmReceiver, which starts ScheduleAlarmService, and each run of the service adds one
 * line to InsightsExecutor's preferences before the service stops itself. Each line holds the
 * run's time in milliseconds and the triggering action, separated by a space, and lines are joined
 * by newlines, which is how the tests split KEY_RUNS back apart. Only known trigger actions may
 * start the service.
 */
package com.belbelix.sdk.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class InsightsTest {

    @Test
    public void triggerBroadcastStartsTheServiceWhichRecordsTheRunAndStopsItself() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] triggers = {"com.belbelix.sdk.COLLECT", Intent.ACTION_BOOT_COMPLETED};
        // The application and its preferences persist across loop iterations, so after trigger i
        // the log holds i + 1 lines and the newest one is runs[i].
        for (int i = 0; i < triggers.length; i++) {
            // Taken before sending, so the timestamp the service records later must be at least
            // this value.
            long before = System.currentTimeMillis();
            app.sendBroadcast(new Intent(triggers[i]));
            // Idling the main looper delivers the queued broadcast to the registered receivers.
            shadowOf(Looper.getMainLooper()).idle();
            // Boot also reaches the other SDKs' receivers: take the start of this one's service.
            Intent started;
            // getNextStartedService pops one start per call and returns null when none remain, so
            // the loop skips other services' starts and stops at this one's or at null, which the
            // assertion then rejects.
            do {
                started = shadowOf(app).getNextStartedService();
            } while (started != null
                    && !ScheduleAlarmService.class.getName().equals(started.getComponent().getClassName()));
            assertNotNull(started);

            // Start id i + 1 differs on each iteration, which ties the stopSelf id checked below
            // to this very command.
            ScheduleAlarmService service = Robolectric.buildService(ScheduleAlarmService.class, started)
                    .create().startCommand(0, i + 1).get();
            ShadowService shadow = shadowOf(service);
            // The run finishes off the main thread, so this polls up to 500 times at 10 ms, about
            // five seconds, idling the looper so a posted stop can run.
            for (int wait = 0; wait < 500 && !shadow.isStoppedBySelf(); wait++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(shadow.isStoppedBySelf());
            assertEquals(i + 1, shadow.getStopSelfId());

            String[] runs = app.getSharedPreferences(InsightsExecutor.PREFS, Context.MODE_PRIVATE)
                    .getString(InsightsExecutor.KEY_RUNS, "").split("\n");
            assertEquals(i + 1, runs.length);
            String[] run = runs[i].split(" ");
            // run[0] is the run's epoch millis and run[1] the action that triggered it.
            assertTrue(Long.parseLong(run[0]) >= before);
            assertEquals(triggers[i], run[1]);
        }
    }

    @Test
    public void twoTriggersBeforeTheirRunsRecordTheirOwnActions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new ScheduleAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        new ScheduleAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));

        // The first pending start builds the service with start id 1; the second is handed to the
        // same instance as start id 2, so both are queued before either runs.
        ScheduleAlarmService service = Robolectric.buildService(ScheduleAlarmService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        String runs = "";
        // "".split("\n") yields one element, so the loop waits until at least two lines exist, for
        // up to about five seconds.
        for (int wait = 0; wait < 500 && runs.split("\n").length < 2; wait++) {
            Thread.sleep(10);
            runs = app.getSharedPreferences(InsightsExecutor.PREFS, Context.MODE_PRIVATE).getString(InsightsExecutor.KEY_RUNS, "");
        }
        // The anchored pattern allows exactly two lines, timezone first and power second, each
        // with a numeric timestamp; the stored value is the failure message.
        assertTrue(runs, runs.matches("\\d+ " + Intent.ACTION_TIMEZONE_CHANGED + "\n\\d+ " + Intent.ACTION_POWER_CONNECTED));
    }

    @Test
    public void otherActionStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // An unrelated action and a null intent must both be ignored without throwing.
        new ScheduleAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        new ScheduleAlarmReceiver().onReceive(app, null);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
