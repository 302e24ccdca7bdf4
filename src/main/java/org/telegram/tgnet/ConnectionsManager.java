/*
 * Runs each request on a single background thread, so requests are answered one at a time in the
 * order they were sent. sendRequest returns a token that stays in requests until the answer
 * arrives or cancelRequest removes it, and the delegate runs only if the token is still there.
 * Answers come from MessengerServer; both thrown exceptions and TL_error answers reach the
 * delegate as the error argument.
 */
package org.telegram.tgnet;

import org.telegram.messenger.FileLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.ConcurrentHashMap;

import stubs.messenger.MessengerServer;

/**
 * The connection to the messenger's server. Requests are answered off the UI thread; the delegate runs there
 * too. The server itself can't be had: requests go to the stand-in stubs.messenger.MessengerServer.
 */
public class ConnectionsManager {

    public static final int RequestFlagFailOnServerErrors = 2;

    private static volatile ConnectionsManager instance;
    private final ExecutorService network = Executors.newSingleThreadExecutor();
    private final AtomicInteger lastRequestToken = new AtomicInteger();
    private final ConcurrentHashMap<Integer, Boolean> requests = new ConcurrentHashMap<>();

    public static ConnectionsManager getInstance() {
        if (instance == null) {
            synchronized (ConnectionsManager.class) {
                if (instance == null) {
                    instance = new ConnectionsManager();
                }
            }
        }
        return instance;
    }

    public int sendRequest(TLObject request, RequestDelegate onComplete) {
        return sendRequest(request, onComplete, 0);
    }

    public int sendRequest(final TLObject request, final RequestDelegate onComplete, int flags) {
        // Tokens count up from 1, one per request.
        final int token = lastRequestToken.incrementAndGet();
        requests.put(token, Boolean.TRUE);
        network.execute(new Runnable() {
            @Override
            public void run() {
                TLObject response = null;
                TLRPC.TL_error error = null;
                try {
                    response = MessengerServer.getInstance().answer(request);
                } catch (Exception e) {
                    FileLog.e("ConnectionsManager", e);
                    error = new TLRPC.TL_error();
                    // A thrown exception becomes error code 400, with the exception's message as
                    // text, or "null" when it has none.
                    error.code = 400;
                    error.text = String.valueOf(e.getMessage());
                }
                // An answer that is itself a TL_error is passed on as the error, with a null
                // response.
                if (response instanceof TLRPC.TL_error) {
                    error = (TLRPC.TL_error) response;
                    response = null;
                }
                // remove both checks for the token and consumes it, so a cancelled request still
                // runs but its delegate is skipped.
                if (requests.remove(token) != null && onComplete != null) {
                    onComplete.run(response, error);
                }
            }
        });
        return token;
    }

    public void cancelRequest(int token, boolean notifyServer) {
        // Only forgets the token; a request that is already queued or running still executes.
        requests.remove(token);
    }

    /** A push arrived. The stand-in server is always reachable, so there is no paused connection to wake. */
    public static void onInternalPushReceived() {
        FileLog.e("ConnectionsManager", "push received");
    }

    public void resumeNetworkMaybe() {
    }
}
