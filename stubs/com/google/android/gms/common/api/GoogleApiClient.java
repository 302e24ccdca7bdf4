/*
 * Stand-in for Play services' API client (the served Play services need AndroidX; their services
 * are not rebuilt): built with its APIs by the activity that manages it. Its connection is to
 * nothing but this device: connect() connects at once and tells the callbacks on the main thread
 * (the location API of the stand-in reads the device's LocationManager).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private Context context;
    private volatile boolean connected;

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    /**
     * Connects on the calling thread (the geofence task's, off the main thread), to this device as
     * connect() does, so it succeeds.
     */
    public com.google.android.gms.common.ConnectionResult blockingConnect() {
        connected = true;
        return new com.google.android.gms.common.ConnectionResult(com.google.android.gms.common.ConnectionResult.SUCCESS);
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public Context getContext() {
        return context;
    }

    public static final class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
            client.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks.add(callbacks);
            return this;
        }

        /**
         * The listener is dropped and never called, unlike Play services, where it hears of a
         * failed connection.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        /**
         * This does nothing here, so connect() must be called explicitly; Play services'
         * auto-managed client connects and disconnects with the activity's start and stop.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }
}
