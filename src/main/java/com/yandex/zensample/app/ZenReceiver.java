/*
 * Writes a fixed FileLog entry for each broadcast; neither context nor intent is read.
 */
package com.yandex.zensample.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.telegram.messenger.FileLog;

public class ZenReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        FileLog.e("ZenService", "Rodando!");
    }
}
