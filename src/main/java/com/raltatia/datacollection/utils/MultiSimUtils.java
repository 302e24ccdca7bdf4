/*
 * Gives the collection code one TelephonyManager per active SIM, and maps a manager back to its
 * subscription. The subscription list is read only when the API level and READ_PHONE_STATE allow
 * it, and null stands for "cannot tell". getTelephonyManagers creates managers and caches them by
 * subscription id. Before API 30, getSubscriptionInfo can identify a manager only through that
 * cache, so managers should come from getTelephonyManagers first.
 */
package com.raltatia.datacollection.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One TelephonyManager per active SIM, and the subscription behind a manager.
 */
public class MultiSimUtils {

    /** The same manager for a SIM each time, as results are kept per manager. */
    private static final Map<Integer, TelephonyManager> managersBySubscription = new HashMap<>();

    private static List<SubscriptionInfo> activeSubscriptions() {
        // SubscriptionManager's list needs API 22 and the phone-state permission. Without either,
        // null is returned instead of calling it.
        if (Build.VERSION.SDK_INT < 22 || !PermissionUtils.hasPhoneStatePermission()) {
            return null;
        }
        SubscriptionManager manager = (SubscriptionManager) RaltaTiaNdcSdk.applicationContext
                .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // The call can still throw SecurityException, for example when the permission is revoked
        // after the check, and that also becomes null.
        try {
            return manager == null ? null : manager.getActiveSubscriptionInfoList();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Looks the manager up in the cache by identity. A manager the cache never produced, such as
     * the default one, gets the default subscription id.
     */
    private static int subscriptionIdOf(TelephonyManager telephonyManager) {
        for (Map.Entry<Integer, TelephonyManager> entry : managersBySubscription.entrySet()) {
            if (entry.getValue() == telephonyManager) {
                return entry.getKey();
            }
        }
        return SubscriptionManager.getDefaultSubscriptionId();
    }

    /**
     * The subscription of a manager, or null when it is not known (no permission, no SIM).
     */
    public static SubscriptionInfo getSubscriptionInfo(TelephonyManager telephonyManager) {
        List<SubscriptionInfo> subscriptions = activeSubscriptions();
        if (subscriptions == null || subscriptions.isEmpty()) {
            return null;
        }
        // From API 30 the manager reports its own subscription id. Before that, the cache is the
        // only link between a manager and its subscription.
        int id = Build.VERSION.SDK_INT >= 30 ? telephonyManager.getSubscriptionId()
                : subscriptionIdOf(telephonyManager);
        for (SubscriptionInfo info : subscriptions) {
            if (info.getSubscriptionId() == id) {
                return info;
            }
        }
        return null;
    }

    /**
     * A manager per active SIM; the default manager when the SIMs can't be listed.
     */
    public static List<TelephonyManager> getTelephonyManagers() {
        TelephonyManager defaultManager = (TelephonyManager) RaltaTiaNdcSdk.applicationContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        List<TelephonyManager> managers = new ArrayList<>();
        List<SubscriptionInfo> subscriptions = activeSubscriptions();
        // createForSubscriptionId needs API 24, so older devices, or devices without the list, get
        // only the default manager.
        if (Build.VERSION.SDK_INT >= 24 && subscriptions != null) {
            for (SubscriptionInfo info : subscriptions) {
                TelephonyManager manager = managersBySubscription.get(info.getSubscriptionId());
                // Managers are reused, which keeps the cache's identity lookup and the per-manager
                // results stable.
                if (manager == null) {
                    manager = defaultManager.createForSubscriptionId(info.getSubscriptionId());
                    managersBySubscription.put(info.getSubscriptionId(), manager);
                }
                managers.add(manager);
            }
        }
        // There is always at least one manager: with two active SIMs the list has two, and with
        // none it falls back to the default.
        if (managers.isEmpty()) {
            managers.add(defaultManager);
        }
        return managers;
    }
}
