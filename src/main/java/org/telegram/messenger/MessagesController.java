/*
 * Caches users and chats in concurrent maps, so any thread may read or add them. getUser falls
 * back to MessagesStorage for users not in memory, while getChat only knows chats added here.
 * pushZap builds and posts the app's own notification and creates its channel where the platform
 * needs one.
 */
package org.telegram.messenger;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/** The users, groups and channels the app knows in this session, and the app's own push messages. */
public class MessagesController {

    /**
     * Every push uses this id, so a new push replaces any notification still showing.
     */
    public static final int ZAP_NOTIFICATION_ID = 1001;
    private static volatile MessagesController instance;
    private final ConcurrentHashMap<Integer, TLRPC.User> users = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, TLRPC.Chat> chats = new ConcurrentHashMap<>();

    public static MessagesController getInstance() {
        if (instance == null) {
            synchronized (MessagesController.class) {
                if (instance == null) {
                    instance = new MessagesController();
                }
            }
        }
        return instance;
    }

    public void putUsers(ArrayList<TLRPC.User> list, boolean fromCache) {
        if (list != null) {
            for (TLRPC.User user : list) {
                putUser(user, fromCache);
            }
        }
    }

    public void putUser(TLRPC.User user, boolean fromCache) {
        // Users that are null or have id 0 are not cached.
        if (user != null && user.id != 0) {
            users.put(user.id, user);
        }
    }

    public void putChat(TLRPC.Chat chat, boolean fromCache) {
        chats.put(chat.id, chat);
    }

    public TLRPC.Chat getChat(Integer id) {
        return chats.get(id);
    }

    public TLRPC.User getUser(Integer id) {
        // A null id skips the memory map, which cannot take null keys, and asks storage for id 0
        // instead.
        TLRPC.User user = id == null ? null : users.get(id);
        if (user == null) {
            // Users found in storage are returned but not put into the map, so each such call
            // reads the database again.
            user = MessagesStorage.getInstance().getUser(id == null ? 0 : id);
        }
        return user;
    }

    /** Shows a message pushed by the app's server as a notification that opens the app. */
    public void pushZap(String text) {
        Context context = ApplicationLoader.applicationContext;
        Intent intent = new Intent(context, LaunchActivity.class);
        // NEW_TASK is needed because the application context, not an activity, starts the screen.
        // CLEAR_TOP closes any screens above an already running LaunchActivity instead of stacking
        // another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Newer Android releases require FLAG_IMMUTABLE on pending intents. UPDATE_CURRENT keeps a
        // single pending intent for request code 0 and refreshes it.
        PendingIntent open = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "zapzap")
                .setSmallIcon(com.pelbenix.zapzap.R.drawable.ic_launcher)
                .setContentTitle(LocaleController.getString("AppName", R.string.AppName))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(open);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26 on. Creating one that already exists does not duplicate it,
        // so this can safely run on every push.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new android.app.NotificationChannel("zapzap",
                    LocaleController.getString("AppName", R.string.AppName), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(ZAP_NOTIFICATION_ID, builder.build());
    }
}
