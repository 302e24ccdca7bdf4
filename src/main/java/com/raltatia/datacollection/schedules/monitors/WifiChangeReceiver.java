/*
 * Singleton receiver that sorts Wi-Fi broadcasts into four events by passing the intent to the
 * matching specialised receiver. A state change is read from EXTRA_WIFI_STATE, and only the
 * settled ENABLED and DISABLED states are forwarded. A network change is read from the NetworkInfo
 * extra, and only connected or fully disconnected states are forwarded. start and stop leave
 * registration to ReceiverUtils.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.utils.ReceiverUtils;

/**
 * The manifest receiver of Wi-Fi changes, shared by the Wi-Fi on, off, connected and
 * disconnected monitors: Wi-Fi turned on or off, a Wi-Fi network connected or lost.
 */
public class WifiChangeReceiver extends SdkBroadcastReceiver {

    private static WifiChangeReceiver sSingleton;

    public static WifiChangeReceiver getInstance() {
        if (sSingleton == null) {
            sSingleton = new WifiChangeReceiver();
        }
        return sSingleton;
    }

    public final void start() {
        ReceiverUtils.registerReceiver(this);
    }

    public final void stop() {
        ReceiverUtils.unregisterReceiver(this);
    }

    @Override
    protected final void onReceive(Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // WIFI_STATE_UNKNOWN is the default when the extra is missing, so such an intent
            // matches neither branch.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            // ENABLING and DISABLING are transitional and ignored, so one switch yields one event,
            // not two.
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                WifiOnReceiver.getInstance().onReceive(intent);
            } else if (state == WifiManager.WIFI_STATE_DISABLED) {
                WifiOffReceiver.getInstance().onReceive(intent);
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // A missing NetworkInfo fails both null checks, and the intent is dropped.
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null && info.isConnected()) {
                WifiConnectedReceiver.getInstance().onReceive(intent);
            } else if (info != null && info.getState() == NetworkInfo.State.DISCONNECTED) {
                WifiDisconnectedReceiver.getInstance().onReceive(intent);
            }
        }
    }
}
