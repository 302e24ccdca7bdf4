package org.telegram.messenger;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.telegram.ui.LaunchActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessagesControllerTest {

    @Test
    public void pushedMessageIsNotifiedAndOpensTheApp() {
        MessagesController.getInstance().pushZap("Novo recado de ana");
        NotificationManager manager = (NotificationManager) ApplicationLoader.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = Shadows.shadowOf(manager).getNotification(MessagesController.ZAP_NOTIFICATION_ID);
        assertEquals("Novo recado de ana", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(LaunchActivity.class.getName(),
                Shadows.shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
