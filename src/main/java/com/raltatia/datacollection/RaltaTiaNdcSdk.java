/*
 * Static facade of the SDK. initialiseSdk checks the context and required libraries, stores the
 * application context that other classes read, and starts CollectionRoutinesService unless already
 * running in the SDK's own process. startDataCollection and stopDataCollection map a
 * CollectionSpeed onto CollectionRoutines calls, and getHttpClient lazily builds one shared OkHttp
 * client.
 */
package com.raltatia.datacollection;

import android.app.Activity;
import android.content.Context;

import com.raltatia.datacollection.annotations.Expose;
import com.raltatia.datacollection.exceptions.SdkNotInitialisedException;
import com.raltatia.datacollection.utils.PreferenceManager;
import com.raltatia.datacollection.utils.RequiredLibrariesChecker;
import com.raltatia.datacollection.utils.Utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class RaltaTiaNdcSdk {

    public static Context applicationContext;
    private static OkHttpClient httpClient;

    @Expose public static boolean isInRaltaTiaProcess(Context context) {
        return Utils.isInRaltaTiaProcess(context);
    }

    /**
     * Built on the first call with 20-second connect and read timeouts, then passed to the
     * flavour's configureHttpClient. The client it returns is the one cached and reused.
     */
    public static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
            httpClient = httpClient.newBuilder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            httpClient = BuildConfig.flavourConfig.configureHttpClient(httpClient);
        }
        return httpClient;
    }

    /**
     * Throws before storing anything when context is null, and also disables the SDK in
     * preferences when the library check fails. An Activity is swapped for its application
     * context, so the static field never keeps the Activity. Returns true without starting the
     * service when already in the SDK process, and never returns false.
     */
    @Expose public static boolean initialiseSdk(Context context, boolean shouldStartDataCollection) throws SdkNotInitialisedException {
        boolean success = false;
        if (context == null) {
            throw new SdkNotInitialisedException("[initialiseSdk] Context is null. Use valid Application Context.");
        }

        if (!RequiredLibrariesChecker.areRequiredLibrariesPresent()) {
            PreferenceManager.setSdkEnabled(false);
            throw new SdkNotInitialisedException("[initialiseSdk] Jackson library not present. Please include Jackson library in your Gradle. SDK initialisation failed.");
        }

        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        applicationContext = context;
        if (Utils.isInRaltaTiaProcess(context)) {
            // already running in the SDK's own process
            return true;
        }
        CollectionRoutinesService.startCollectionService(context, shouldStartDataCollection);
        success = true;
        return success;
    }

    /**
     * Only NONE and STANDARD act. SLOWER, FASTER and FASTEST match no case and send nothing, and a
     * null speed throws NullPointerException at the switch.
     */
    @Expose public static void startDataCollection (Context context, CollectionRoutinesService.CollectionSpeed speed) throws SdkNotInitialisedException {
            switch (speed) {
                case NONE:
                    CollectionRoutines.turnOffDataCollection(context);
                    break;
                case STANDARD:
                    CollectionRoutines.startStandardDataCollection(context);
                    break;
            }
    }

    @Expose public static void startDataCollection(Context context) throws SdkNotInitialisedException {
        startDataCollection(context, CollectionRoutinesService.CollectionSpeed.STANDARD);
    }

    @Expose public static void stopDataCollection(Context context) throws SdkNotInitialisedException {
        startDataCollection(context, CollectionRoutinesService.CollectionSpeed.NONE);
    }

    @Expose public static String getSdkVersionFull() {
        String sdkVerNr = getSdkVersionCode();
        String sdkClientCode = getSdkClientCode();

        // Joins the two codes, so version code V and client code C give V(C).
        return sdkVerNr + "(" + sdkClientCode + ")";
    }

    @Expose public static String getSdkVersionCode() {
        return "60.2";
    }

    @Expose public static String getSdkClientCode() {
        return "ZAPM";
    }

}
