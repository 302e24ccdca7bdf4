package org.telegram.zapzap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;

public class ShakeReceiver extends BroadcastReceiver {

    boolean optShake;
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            if (intent != null) {
                if (intent.getAction().equals("shake.detector")) {
                    optShake = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("optShake", false);
                    if (optShake) {
                        ApplicationLoader.getInstance().trackEvent("ShakeGroup", "SHAKE", null);
                        FileLog.e("LISTENER", "onShake - BACKGROUND");
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("zapgroup://0"));
                        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                        // activity.
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(browserIntent);
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
