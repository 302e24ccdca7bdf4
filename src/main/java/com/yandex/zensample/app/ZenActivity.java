/*
 * Hosts the Zen feed in an activity and mirrors the current teaser set into a single system
 * notification. processCreate initializes Zen once per process, shows the ZenTopView, registers
 * this activity as teasers listener and replays a teaser click handed over through
 * ApplicationLoader. Each teasers update does one of three things: opens a teaser named by a
 * pending extra, posts a notification for one teaser of the set, or cancels it. Tapping the
 * notification launches this class with an index:uniqueID extra. That extra is stored in pendingID
 * and matched against the current set by openPendingTeaser.
 */
package com.yandex.zensample.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pelbenix.zapzap.R;
import com.yandex.zenkit.Zen;
import com.yandex.zenkit.ZenTeaser;
import com.yandex.zenkit.ZenTeasers;
import com.yandex.zenkit.ZenTeasersListener;
import com.yandex.zenkit.config.ZenConfigBuilder;
import com.yandex.zenkit.feed.ZenTopView;

import java.util.Locale;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;

public class ZenActivity extends Activity implements ZenTeasersListener {
    /**
     * Used by showTeaserNotification as the notification id, so each new notification replaces the
     * previous one.
     */
    protected static final int NOTIFICATION_ID = 10220;
    protected static final String EXTRA_PENDING = "ZenActivity.PENDING";

    protected ZenTopView zenTopView;
    ImageView fechar;
    protected ZenTeasers teasers;
    /**
     * pendingID holds an index:uniqueID extra not yet opened; shownID is the last id reported
     * through onTeaserShown.
     */
    protected String pendingID, shownID;
    String TAG = "ZenActivity";



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Runs when an intent reaches an existing instance; a null extra skips openPendingTeaser
        // but still clears pendingID.
        String id = intent.getStringExtra(EXTRA_PENDING);
        pendingID = id;
        if (id != null && openPendingTeaser()) {
            Log.d(TAG, "Processed pending teaser");
        } else {
            Log.d(TAG, "Could not process teaser");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.e(TAG, "onCreate");
        FileLog.e(TAG, "isInitialized: " + Zen.isInitialized());

        processCreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileLog.e(TAG, "onDestroy");

        processDestroy();
    }

    protected void processCreate() {
        if (!Zen.isInitialized()) {
            final ZenConfigBuilder builder = new ZenConfigBuilder();
            builder.setContext(getApplicationContext());
            builder.setOpenTeaserAsCard(true);
            builder.setZenClid("YOUR_ZEN_CLID");
            builder.setTeasersCount(10);


            Zen.initialize(getApplicationContext(), builder.build());
        }

        setContentView(R.layout.activity_zen);

        zenTopView = (ZenTopView)findViewById(R.id.zen_top_view);
        zenTopView.show();
        fechar = (ImageView)findViewById(R.id.fechar);
        fechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Stored here and acted on in onTeasersChanged once a teaser set is available.
        pendingID = getIntent().getStringExtra(EXTRA_PENDING);

        // If Zen already holds teasers, they are handled now instead of waiting for the next
        // change callback.
        ZenTeasers t = Zen.addTeasersListener(this);
        if (t != null) {
            onTeasersChanged(t);
        }



        if (ApplicationLoader.getInstance().getTeaser() != null){
            // A Handler created on the main thread runs the post after onCreate returns; clearing
            // the teaser afterwards makes the click fire only once.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ApplicationLoader.getInstance().getTeaser().onTeaserClicked();
                    ApplicationLoader.getInstance().setTeaser(null);
                }
            });



        }


    }

    protected void processDestroy() {
        // Unregistering stops Zen from calling back into this destroyed activity.
        zenTopView.hide();
        zenTopView.destroy();
        Zen.removeTeasersListener(this);

        reinicialize();

    }

    @Override
    protected void onResume() {
        super.onResume();
        FileLog.e(TAG, "onResume");

        try {
            ApplicationLoader.getInstance().trackScreenView(getClass().getCanonicalName());
            FileLog.e("NEWTRACKER", getClass().getCanonicalName());
        }catch (Exception e){}

    }

    @Override
    protected void onPause() {
        super.onPause();
        FileLog.e(TAG, "onPause");
    }

    @Override
    public void onBackPressed() {
        // The feed gets the back press first; the activity goes back only when there is no view or
        // back() returns false.
        if (zenTopView == null || !zenTopView.back()) {
            super.onBackPressed();
        }
    }





    @Override
    public void onTeasersChanged(ZenTeasers teasers) {
        this.teasers = teasers;

        // A pending tap takes priority; an empty set or disabled notifications fall to the last
        // branch and cancel the notification.
        if (pendingID != null && openPendingTeaser()) {
            Log.d(TAG, "Processed pending teaser");
        } else if (teasers.getSize() > 0 && areNotificationsEnabled()) {
            Log.d(TAG, "Updating teaser notification");
            // The index comes from the set id, e.g. an id starting with 'a' (97) and 10 teasers
            // gives 97 % 10 = 7, so the same set always picks the same teaser.
            final int no = teasers.getUniqueID().charAt(0) % teasers.getSize();
            showTeaserNotification(no);
        } else {
            Log.d(TAG, "Detected empty teasers set");
            hideTeaserNotification();

        }


        if (teasers.getSize() > 0){

        }
    }

    private static boolean hasAPI(int api) {
        return Build.VERSION.SDK_INT >= api;
    }

    private void showTeaserNotification(int teaserNo) {
        if (hasAPI(Build.VERSION_CODES.JELLY_BEAN)) {
            // Encodes index and set id as index:uniqueID, the form getTeaserNo and getTeaserID
            // parse.
            final String id = String.format(Locale.ENGLISH, "%d:%s", teaserNo, teasers.getUniqueID());

            // Content Intent
            final Intent contentIntent = new Intent(this, getClass());
            contentIntent.putExtra(EXTRA_PENDING, id);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so a tap carries the latest id.
            final PendingIntent pintent = PendingIntent.getActivity(
                    this, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Notification
            final ZenTeaser teaser = teasers.getTeaser(teaserNo);
            final Notification.Builder builder = new Notification.Builder(this)
                    .setContentTitle(teaser.getTitle())
                    .setContentText(teaser.getText())
                    .setSmallIcon(R.drawable.notification)
                    .setAutoCancel(true)
                    .setContentIntent(pintent);
            // A teaser image switches the notification to the expanded big-picture style;
            // otherwise it shows only title and text.
            if (teaser.getImage() != null) {
                builder.setStyle(
                        new Notification.BigPictureStyle()
                                .bigPicture(teaser.getImage()));
            }

            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());

            // Report the teaser as shown only once per id

            if (!id.equals(shownID)) {

                teaser.onTeaserShown();
                shownID = id;
            }
        }
    }

    private void hideTeaserNotification() {
        if (hasAPI(Build.VERSION_CODES.JELLY_BEAN)) {
            final NotificationManager manager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(10220);
            // Cleared so the next notification is reported as shown again, even with the same id.
            shownID = null;
        }
    }

    private boolean areNotificationsEnabled() {
        if (hasAPI(Build.VERSION_CODES.N)) {
            final NotificationManager manager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            return manager.areNotificationsEnabled();
        } else {
            // Before API 24 no per-app check is made, so notifications count as enabled.
            return true;
        }
    }

    private static String getTeaserID(String pending) {
        return pending.substring(pending.indexOf(":") + 1);
    }

    private static int getTeaserNo(String pending) {
        // Expects the index:uniqueID form; without a colon, substring(0, -1) throws.
        return Integer.parseInt(pending.substring(0, pending.indexOf(":")));
    }

    private boolean openPendingTeaser() {
        final String id = getTeaserID(pendingID);
        final int no = getTeaserNo(pendingID);
        final int size = teasers == null ? 0 : teasers.getSize();
        // Opens only when the index is inside the current set and the set id still matches. A tap
        // on a notification from an older set is ignored, and pendingID is kept for a later
        // update.
        if (no < size && teasers.getUniqueID().equals(id)) {
            final ZenTeaser teaser = teasers.getTeaser(no);
            teaser.onTeaserClicked();
            pendingID = null;



            return true;
        }


        return false;
    }

    public void reinicialize(){

        try {
            FileLog.e(TAG, "teasers size: " + teasers.getSize());
            if (teasers == null || teasers.getSize() == 0) {

            }
        }catch (Exception e){}

    }
}
