/*
 * Robolectric test of the shake broadcast: a "shake.detector" broadcast opens the groups link only
 * while the "optShake" preference is on.
 */
package org.telegram.zapzap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.ui.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class ShakeReceiverTest {

    private Intent shake(Application app, boolean on) {
        // commit writes synchronously, so the receiver already sees the new value when the
        // broadcast arrives.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("optShake", on).commit();
        app.sendBroadcast(new Intent("shake.detector"));
        // The broadcast is delivered when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // Each call consumes the started intent, so the second shake sees only its own.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void shakeOpensTheGroupsOnlyWhenTheOptionIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(shake(app, false));
        Intent opened = shake(app, true);
        assertEquals("zapgroup://0", opened.getDataString());
        assertEquals(LaunchActivity.class.getName(),
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }
}
