/*
 * Holds one process-wide AuthenticationId, built lazily from a Context on the first read and
 * replaceable afterwards. The first read uses double-checked locking on the class, so concurrent
 * first calls create a single LocationAuthenticationId. Set and reset swap the instance under the
 * same lock, and getClientId always reads through the lazy getter.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.core.communication.AuthenticationId;

public class AuthenticationIdProvider {

    /**
     * This field is read outside the lock and is volatile.
     */
    private static volatile AuthenticationId instance;

    public static AuthenticationId getAuthenticationId(Context context) {
        if(instance == null) {
            synchronized (AuthenticationIdProvider.class) {
                if(instance == null) {
                    instance = new LocationAuthenticationId(context);
                }
            }
        }
        return instance;
    }

    public static void setAuthenticationId(AuthenticationId authenticationId) {
        synchronized (AuthenticationIdProvider.class) {
            AuthenticationIdProvider.instance = authenticationId;
        }
    }

    public static void resetAuthenticationId(Context context, String clientId) {
        synchronized (AuthenticationIdProvider.class) {
            instance = new LocationAuthenticationId(context, clientId);
        }
    }

    @Nullable
    public static String getClientId(Context context) {
        String clientId = getAuthenticationId(context).getClientId();
        // Maps a null client id to the empty string, so callers such as the error-report
        // parameters get a non-null value.
        return clientId == null ? "" : clientId;
    }

}
