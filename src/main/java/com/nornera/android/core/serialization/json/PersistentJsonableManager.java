/*
 * Owns the shared preferences entry that records the SDK version, and builds the prefixed names
 * that PersistentJsonableModel uses for its own entries. init wipes that entry and writes the new
 * version only when clear reports success.
 */
package com.nornera.android.core.serialization.json;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.data.local.SharedPreferencesManager.Entry;

public final class PersistentJsonableManager
{

    private static final String storageName = getKey("persistentModel");

    /**
     * Prepends a fixed package-style prefix, so getKey("user") gives that prefix followed by
     * "user".
     */
    static String getKey(String key)
    {
        return prefixKey(key);
    }

    @SuppressLint("CommitPrefEdits")
    public static synchronized void init(Context context, int sdkVersion)
    {
        if (clearEntry(context))
        {
            Entry entry = getEntry(context);
            entry.put("sdk_version", sdkVersion)
                    .commit();
        }
    }

    private static boolean clearEntry(Context context)
    {
        return getEntry(context).clear();
    }

    private static String prefixKey(String key)
    {
        return "com.nornera." + key;
    }

    private static Entry getEntry(Context context)
    {
        return SharedPreferencesManager.getInstance(context).getEntry(storageName);
    }
}
