/*
 * Keeps one process-wide social account (id, access token and state) in its fields and in the
 * private settings file, and sends requests to the social server through a Volley queue made on
 * first use. getInstance builds the single object the first time it is asked for, and the
 * constructor loads the stored account through reload. authorize replaces the account from a
 * server answer and writes it back to the file. updateGeoLocation and other callers send the held
 * id and token as form parameters on requests added with addToRequestQueue.
 */
package ru.ifsoft.network.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;

import ru.ifsoft.network.R;
import ru.ifsoft.network.util.CustomRequest;

/**
 * The companion social account of this device: its id, access token and state, kept in the
 * social settings file, and the request queue that talks to the social server.
 */
public class App {

    /**
     * Base URL: each request appends a method name to it, such as account.setGeoLocation in
     * updateGeoLocation.
     */
    public static final String API = "http://social.example/api/v2/method/";

    private static App instance;
    private final Context context;
    private final SharedPreferences prefs;
    private RequestQueue queue;
    private long id;
    private String accessToken = "";
    private int state;
    /**
     * Only authorize sets this: the server's error_code when it refused, or 0 when the answer
     * could not be read.
     */
    private int errorCode;

    private App(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(context.getString(R.string.settings_file), Context.MODE_PRIVATE);
        // reload runs last so the fields start from what was stored; until authorize succeeds, a
        // missing entry gives id 0 and state 0.
        reload();
    }

    /**
     * Synchronized so two threads cannot build two objects; ApplicationLoader.applicationContext
     * must already be set, because the constructor uses it at once to open the settings file.
     */
    public static synchronized App getInstance() {
        if (instance == null) {
            instance = new App(ApplicationLoader.applicationContext);
        }
        return instance;
    }

    /** Reads the stored account back from the settings file. */
    public void reload() {
        // The id key comes from a string resource while the token and state keys are literals;
        // authorize writes the same three keys, so the two methods must change together.
        id = prefs.getLong(context.getString(R.string.settings_account_id), 0);
        accessToken = prefs.getString("accessToken", "");
        state = prefs.getInt("state", 0);
    }

    /** Takes the account from a server answer; false (and the error code kept) when it refused. */
    public boolean authorize(JSONObject response) {
        try {
            // getBoolean throws when error is missing or not a boolean; the catch then returns
            // false with errorCode 0.
            if (!response.getBoolean("error")) {
                id = response.getLong("accountId");
                accessToken = response.getString("accessToken");
                JSONArray account = response.optJSONArray("account");
                // The state comes from the first entry of the account array; a missing or empty
                // array gives 0, e.g. {"account":[]} stores state 0.
                state = account != null && account.length() > 0 ? account.getJSONObject(0).optInt("state") : 0;
                // The fields are already set when apply starts its write in the background, so the
                // getters report the new account at once.
                prefs.edit().putLong(context.getString(R.string.settings_account_id), id)
                        .putString("accessToken", accessToken).putInt("state", state).apply();
                return true;
            }
            // optInt gives 0 when error_code is absent, the same code a parse failure leaves.
            errorCode = response.optInt("error_code");
        } catch (Exception e) {
            errorCode = 0;
        }
        return false;
    }

    /** Sends the device's last known position to the social server, when there is one. */
    public void updateGeoLocation() {
        Location location = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are asked, and the newest fix by getTime wins: gps at time
            // 1000 and network at 2000 gives the network fix.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (location == null || l.getTime() > location.getTime())) {
                    location = l;
                }
            }
        } catch (SecurityException e) {
            return;
        }
        if (location == null) {
            return;
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", Long.toString(id));
        params.put("accessToken", accessToken);
        params.put("lat", Double.toString(location.getLatitude()));
        params.put("lng", Double.toString(location.getLongitude()));
        // Both listeners are empty, so the server's answer and any failure are dropped; nothing
        // waits on this request.
        addToRequestQueue(new CustomRequest(Request.Method.POST, API + "account.setGeoLocation", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }));
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // The queue is made on the first request and then reused for the life of the object.
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        queue.add(request);
    }

    public long getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** The push registration id; this build has no push registration, so it is empty. */
    public String getGcmToken() {
        return "";
    }

    public int getState() {
        return state;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
