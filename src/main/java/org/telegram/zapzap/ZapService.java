/*
 * Service whose lifecycle callbacks only log that they ran. START_NOT_STICKY tells the system not
 * to recreate it after it is killed, and onBind returns null, so clients cannot bind to it.
 * isNetworkAvailable reports whether an active network is connected.
 */
package org.telegram.zapzap;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import org.telegram.messenger.FileLog;

public class ZapService extends Service {
    private SharedPreferences sharedPref;
    String meuUsername = "0";
    String TAG = "ZapService";
    Context mContext = this;
    boolean ActorOn = false;
    boolean RedeOn = false;
    @Override
    public void onCreate() {
        FileLog.e(TAG,"service onCreate");
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FileLog.e(TAG,"service onStartCommand");
        return START_NOT_STICKY;
    }
    @Override
    public IBinder onBind(Intent intent) {
        FileLog.e(TAG,"service onBind");
        return null;
    }
    @Override
    public void onDestroy() {
        FileLog.e(TAG,"service onDestroy");
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false both when there is no active network at all and when one exists but is not
        // connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
