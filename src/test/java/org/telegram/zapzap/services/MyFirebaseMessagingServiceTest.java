/*
 * Robolectric tests for MyFirebaseMessagingService. deliver sends a data push to the service the
 * manifest resolves for the messaging action, then waits for a notification. A "btc" push must
 * raise notification 123784 opening the wallet MainActivity, with the transaction extra. A
 * "recado" push must raise the ZAP_NOTIFICATION_ID notification, naming the sender or falling back
 * to its message.
 */
package org.telegram.zapzap.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.MessagesController;
import org.telegram.ui.LaunchActivity;

import info.androidhive.navigationdrawer.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a data message the way the platform does: to the service the manifest names for it. */
    private void deliver(String... data) throws Exception {
        // The package is set so resolveService can only match this app's own service.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        push.putExtra("from", "1234");
        // The arguments alternate key and value; an odd count would read past the array.
        for (int i = 0; i < data.length; i += 2) {
            push.putExtra(data[i], data[i + 1]);
        }
        ResolveInfo service = app.getPackageManager().resolveService(push, 0);
        // This fails if the manifest doesn't route the messaging action to this service.
        assertEquals(MyFirebaseMessagingService.class.getName(), service.serviceInfo.name);
        // The service is created and handed the push with flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        // The wait ends on the first notification or after 5 seconds without failing; the tests'
        // assertions report a missing notification.
        for (long end = System.currentTimeMillis() + 5000; nm.getActiveNotifications().length == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
    }

    @Test
    public void aBitcoinPushOpensTheWalletHome() throws Exception {
        deliver("btc", "0.0042", "txBlockChain", "tx-9f2");
        Notification n = shadowOf(nm).getNotification(123784);
        assertTrue(shadowOf(n).getContentText().toString().contains("0.0042"));
        // The saved intent is the one the notification opens when tapped.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("tx-9f2", open.getStringExtra("txBlockChain"));
    }

    @Test
    public void aRecadoNamesItsSenderAndOneWithoutSenderFallsBackToItsMessage() throws Exception {
        deliver("recado", "see you at 8", "username", "bia", "id", "31");
        Notification recado = shadowOf(nm).getNotification(MessagesController.ZAP_NOTIFICATION_ID);
        CharSequence text = shadowOf(recado).getContentText();
        assertTrue(text.toString().contains("@bia"));
        // The text must end with the message after a colon and a space, and name the sender as
        // "@bia".
        assertTrue(text.toString().endsWith(": see you at 8"));
        assertEquals(LaunchActivity.class.getName(), shadowOf(recado.contentIntent).getSavedIntent().getComponent().getClassName());

        // Without clearing, deliver's wait would stop at once on the earlier notification.
        nm.cancelAll();
        deliver("recado", "lost", "message", "plain news");
        assertEquals("plain news", shadowOf(shadowOf(nm).getNotification(MessagesController.ZAP_NOTIFICATION_ID)).getContentText().toString());
        // A recado push must not raise the bitcoin notification.
        assertNull(shadowOf(nm).getNotification(123784));
    }
}
