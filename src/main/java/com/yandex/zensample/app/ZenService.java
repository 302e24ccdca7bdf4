package com.yandex.zensample.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.telegram.messenger.FileLog;

public class ZenService extends Service {

    String TAG = "ZenService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // If we get killed, after returning from here, restart
        FileLog.e(TAG, "Serviço onStartCommand...");
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        FileLog.e(TAG, "Serviço onBind...");

        // Returning null means clients cannot bind.
        return null;
    }
}
