/*
 * Looks up the advertising ID once per process and caches it in static fields for every later
 * caller. getAdvertisingIdSync starts an AsyncTask whose background step reaches
 * AdvertisingIdClient through reflection, so Play services classes are needed only at run time,
 * not at compile time. The caller then blocks on the task's result. Both that blocking path and
 * the task's onPostExecute write the cached value and set the assigned flag. Once the flag is
 * true, calls return the cache without starting a new task.
 */
package com.garleno.sdk.nativeads;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public class DeviceId {

    /**
     * Volatile, so a value written by onPostExecute on the main thread is visible to callers on
     * other threads.
     */
    private static volatile String advertisingId = "00000000-0000-0000-0000-000000000000";
    private static volatile boolean isAdvertisingIdAssigned;

    private DeviceId() {
    }

    /**
     * Synchronized, so concurrent first callers wait for one lookup instead of each starting its
     * own task.
     */
    public static synchronized String getAdvertisingIdSync(final Context context) {

        if (!isAdvertisingIdAssigned) {
            try {
                AsyncTask<Void, Void, String> asyncTask =
                        new AsyncTask<Void, Void, String>() {

                            @Override
                            protected String doInBackground(final Void... params) {
                                String id = null;
                                try {
                                    // A missing class or method, or an exception thrown inside
                                    // getAdvertisingIdInfo (wrapped by invoke), ends in the catch
                                    // below and returns null.
                                    Class<?> adIdClientClass =
                                            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                                    Method getAdvertisingIdInfoMethod =
                                            adIdClientClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
                                    Object infoObj = getAdvertisingIdInfoMethod.invoke(null, context);
                                    Method getAdInfoGetIdMethod = infoObj.getClass().getDeclaredMethod("getId");
                                    Object adIdStr = getAdInfoGetIdMethod.invoke(infoObj);
                                    id = (String) adIdStr;
                                }
                                catch (Exception e) {
                                    Log.e("GarleNo-SDK-Native", "Failed getting advertising id. Will not attempt again,", e);
                                }
                                return id;
                            }

                            @Override
                            protected void onPostExecute(final String advertisingId) {
                                if (advertisingId != null) {
                                    DeviceId.advertisingId = advertisingId;
                                }
                                // Even if failed, will not attempt again
                                isAdvertisingIdAssigned = true;
                            }
                        };
                // Blocks the caller for up to 100 seconds; on timeout or interruption the flag
                // stays false and the next call retries. The result is taken from get() here, so
                // it does not depend on onPostExecute having run yet.
                String result = asyncTask.execute().get(100000, TimeUnit.MILLISECONDS);
                if (result != null) {
                    advertisingId = result;
                }
                isAdvertisingIdAssigned = true;
            }
            catch (Exception e) {
                Log.e("GarleNo-SDK-Native", "Failed getting advertising id. Will attempt again on next call.", e);
            }
        }
        return advertisingId;
    }

}
