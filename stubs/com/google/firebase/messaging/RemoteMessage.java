// Stand-in for Firebase Cloud Messaging's RemoteMessage (Firebase's cloud can't be had here): a data
// message as the platform hands it to the messaging service, read from the delivered intent's extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    /** The sender id ("from" extra). */
    public String getFrom() {
        return extras.getString("from");
    }

    /** The data payload: every string extra that is not one of the platform's own keys. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Keys starting with "gcm." and the "message_type" key are kept here, while Firebase's
            // RemoteMessage leaves them out of the data.
            if (value instanceof String && !key.equals("from") && !key.startsWith("google.")
                    && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
