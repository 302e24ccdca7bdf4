/*
 * Runs an hourly RTC_WAKEUP repeating alarm that pre-caches campaigns for video placements.
 * startTimer(true) arms the alarm only when pre-caching is enabled and the timerStarted flag is
 * false. Each matching broadcast calls load on every rewarded_video or video_interstitial
 * placement whose cache has free space. timerStarted and requestCount are process-wide statics
 * shared by all calls, and after more than five pre-cache runs the next broadcast cancels the
 * alarm.
 */
package ly.persona.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import ly.persona.sdk.util.CollectionUtils;

/**
 * The alarm receiver for {@link CampaignAd campaign advertisements}.
 */
public final class CampaignAlarmReceiver extends BroadcastReceiver {

    /**
     * Set by startAlarm and cleared by cancelAlarm; it tracks this process's calls, not the
     * AlarmManager state.
     */
    private static boolean timerStarted;
    /**
     * Counts matching broadcasts. Starting from 0, the broadcasts that see 0 through 5 pre-cache
     * (six runs), and the seventh sees 6 and cancels; nothing in this class resets it.
     */
    private static int requestCount;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the custom action, compared case-insensitively, is handled.
        if (action != null && action.equalsIgnoreCase("CAMPAIGN_ALARM_ACTION")) {
            Logger2.debug("CampaignAlarmReceiver", "onReceive()");

            if (requestCount > 5){
                cancelTimer();
            } else {
                preCacheCampaigns();
            }
            requestCount++;

            Logger2.debug("CampaignAlarmReceiver", "countOfRequests: " + requestCount);
        }
    }

    /**
     * Repeating alarm
     *
     * @param context this receiver is registered with
     * @param firstTriggerTimeUTCInMillis The time at which the alarm will first be triggered.
     * @param repeatInterval The interval in milliseconds at which the alarm should be triggered
     */
    private static void startAlarm(Context context, long firstTriggerTimeUTCInMillis, long repeatInterval) {
        timerStarted = true;
        getAlarmManager(context).setRepeating(
                AlarmManager.RTC_WAKEUP, firstTriggerTimeUTCInMillis,
                repeatInterval, createAlarmIntent(context));
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static void cancelAlarm(Context context) {
        timerStarted = false;
        getAlarmManager(context).cancel(createAlarmIntent(context));
    }

    private static PendingIntent createAlarmIntent(Context context) {
        Intent theIntent = new Intent(context, CampaignAlarmReceiver.class);
        theIntent.setAction("CAMPAIGN_ALARM_ACTION");
        // The same request code and intent are built for start and cancel, so cancel matches the
        // alarm that startAlarm registered.
        return PendingIntent.getBroadcast(context, 9, theIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void preCacheCampaigns() {
        if (AdCache.isPreCacheEnabled()) {
            try {
                List<PlacementConfig.Placement> placements = AdManager.getInstance().getPlacements();
                if (CollectionUtils.isNotEmpty(placements)) {
                    for (PlacementConfig.Placement placement : placements) {
                        // Other placement types are skipped.
                        switch (placement.type) {
                            case "rewarded_video":
                            case "video_interstitial":
                                CampaignAd ad = CampaignAd.get(placement.id);
                                if (ad.CACHE.hasFreeSpace()) { // cache a next campaign
                                    ad.load();
                                }
                                Logger2.debug("CampaignAlarmReceiver", "preCache() placement.id: " + placement.id);
                                break;
                        }
                    }
                }
            } catch (Throwable t) {
                // Errors are reported, not rethrown, so the receiver does not crash.
                AdManager.getInstance().client.reportError(t, "Can't run a pre-cache campaign with a timer");
            }
        }
    }

    /**
     * Synchronized so concurrent failed loads arm the alarm at most once; false does nothing.
     */
    static synchronized void startTimer(boolean value) {
        Logger2.debug("CampaignAlarmReceiver", "start(): " + value);

        if (value){
            try {
                if (AdCache.isPreCacheEnabled() && !timerStarted) {
                    Context context = getAppContext();
                    // The first trigger is now, then it repeats every 3,600,000 ms.
                    startAlarm(context, System.currentTimeMillis(), 1000 * 60 * 60); // 1 hour
                    Logger2.debug("CampaignAlarmReceiver", "timerStarted");
                }
            }catch (Throwable t) {
                AdManager.getInstance().client.reportError(t, "Can't start CampaignAlarmReceiver");
            }
        }
    }

    static void cancelTimer(){
        try {
            cancelAlarm(getAppContext());
        }catch (Throwable t){
            AdManager.getInstance().client.reportError(t, "Can't cancel CampaignAlarmReceiver");
        }
    }

    private static Context getAppContext() {
        return Personaly.getContext().getApplicationContext();
    }

}
