/*
 * Handles incoming Firebase data messages. onMessageReceived checks the payload keys in a fixed
 * order. A "recado" entry becomes a localized in-app message pushed through MessagesController. A
 * "btc" entry raises a system notification through notifBitcoins. Otherwise a "message" entry is
 * pushed as it is. The first two cases return early, so the closing calls that start the app and
 * resume ConnectionsManager run only for other payloads or when those branches throw.
 */
package org.telegram.zapzap.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelbenix.zapzap.R;

import info.androidhive.navigationdrawer.activity.MainActivity;

import java.util.Map;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.ConnectionsManager;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    String TAG = "MessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {
            FileLog.e(TAG, "Message received.");
            FileLog.e(TAG, remoteMessage.getFrom());

            Map<String, String> data = remoteMessage.getData();
            try {
                // Each branch has its own try, so a missing companion key throws a
                // NullPointerException on toString, is logged, and control falls through to the
                // next check.
                if (data.get("recado") != null) {
                    String u_recado = data.get("recado").toString();
                    String u_username = data.get("username").toString();
                    String u_id = data.get("id").toString();
                    FileLog.e(TAG, "Recado: " + u_recado);
                    // The xxxxx and yyyyy placeholders are replaced by "@" plus the username and
                    // by the id. Username "abc", id "42" and text "hi" give the filled template
                    // followed by ": hi".
                    String t_recado = LocaleController.getString("Z_NovoRecado", R.string.Z_NovoRecado).replace("xxxxx", "@" + u_username).replace("yyyyy", u_id);
                    t_recado = t_recado + ": " + u_recado;
                    MessagesController.getInstance().pushZap(t_recado);
                    return;
                }
            } catch (Exception e) {
                FileLog.e(TAG, "error: " + e.toString());
            }
            try {
                if (data.get("btc") != null) {
                    String bitcoins = data.get("btc").toString();
                    // A missing txBlockChain throws here, before notifBitcoins runs, so no
                    // notification appears.
                    String txBlockChain = data.get("txBlockChain").toString();
                    FileLog.e(TAG, "BTC: " + bitcoins);
                    notifBitcoins(bitcoins, txBlockChain);
                    return;
                }
            } catch (Exception e) {
                FileLog.e(TAG, "error: " + e.toString());
            }

            FileLog.e(TAG, "data: " + data);

            if (data.get("message") != null) {
                FileLog.e(TAG, "message: " + data.get("message").toString());
                MessagesController.getInstance().pushZap(data.get("message").toString());
            }
        } catch (Exception e) {
            FileLog.e(TAG, "error: " + e.toString());
        }

        // Runs after a plain message or when no key matched, to initialize the application and let
        // the network layer resume after the push.
        ApplicationLoader.postInitApplication();
        ConnectionsManager.onInternalPushReceived();
        ConnectionsManager.getInstance().resumeNetworkMaybe();
        try {
            FileLog.e(TAG, "onInternalPushReceived()");
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * The notification text is Z_CashReceive with "%%1" replaced by the amount, and tapping it
     * opens MainActivity with txBlockChain as an extra. With request code 0 and
     * FLAG_UPDATE_CURRENT, a later call updates the extras of the same PendingIntent.
     */
    public void notifBitcoins(String btc, String txBlockChain) {
        Intent intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
        intent.putExtra("txBlockChain", txBlockChain);
        PendingIntent pintent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification noti = new Notification.Builder(MyFirebaseMessagingService.this).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setContentTitle("ZapWallet").setContentText(LocaleController.getString("Z_CashReceive", R.string.Z_CashReceive).replace("%%1", btc)).setSmallIcon(R.drawable.ic_action_bitcoinlogo).setContentIntent(pintent).build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_AUTO_CANCEL dismisses the notification on tap, and the fixed id 123784 makes each
        // new notification replace the previous one.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(123784, noti);
    }


}
