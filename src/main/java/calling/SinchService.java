/*
 * Keeps one SinchClient for the whole app. A bound activity calls startClient with a user name,
 * and the client's listener reports start or failure to the single StartFailedListener set through
 * the binder. The client lives until a failure clears it or the service is destroyed, which
 * terminates it.
 */
package calling;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;
import com.sinch.android.rtc.SinchError;

/**
 * Holds the voice client for the signed-in user; activities bind to it and start the client
 * through its interface.
 */
public class SinchService extends Service {

    public interface StartFailedListener {
        void onStartFailed(SinchError error);

        void onStarted();
    }

    /**
     * A single binder object serves every binding, so all bound activities share the same client
     * and listener.
     */
    private final SinchServiceInterface binder = new SinchServiceInterface();
    private SinchClient client;
    private StartFailedListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (client != null) {
            client.terminate();
        }
        super.onDestroy();
    }

    public class SinchServiceInterface extends Binder {

        public boolean isStarted() {
            return client != null && client.isStarted();
        }

        /**
         * Each call puts a new client for userName into the field; isStarted stays false until
         * that client reports it has started.
         */
        public void startClient(String userName) {
            client = SinchClient.forUser(userName);
            client.addSinchClientListener(new SinchClientListener() {
                @Override
                public void onClientStarted(SinchClient c) {
                    if (listener != null) {
                        listener.onStarted();
                    }
                }

                @Override
                public void onClientFailed(SinchClient c, SinchError error) {
                    // Clearing the client makes isStarted false, so a caller can call startClient
                    // again after a failure.
                    client = null;
                    if (listener != null) {
                        listener.onStartFailed(error);
                    }
                }
            });
            client.start();
        }

        /**
         * Only one listener is held; a later call replaces it, and null silences both callbacks.
         */
        public void setStartListener(StartFailedListener l) {
            listener = l;
        }
    }
}
