/*
 * Holds the client id, secret and current access token for a service, persisted as a JSON model
 * whose authentication URL comes from each subclass. Setting a new id and secret clears the token
 * and saves at once, while update reads a token response and records when it arrived. isValid
 * covers only the credentials; isTokenValueValid covers the token. Only the constructor with
 * credentials and setAppIdAndSecret save; the plain setters and update change memory only.
 */
package com.nornera.android.core.communication;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.serialization.json.JsonableModel;
import com.nornera.android.core.serialization.json.PersistentJsonableModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AuthenticationToken extends PersistentJsonableModel
{
    private final static String logTag = Logger.makeTag(AuthenticationToken.class);

    @JsonableModel.JsonField(key = "app_id")
    private String clientId;

    @JsonableModel.JsonField(key = "app_secret")
    private String secret;

    /**
     * Kept in milliseconds: update multiplies the server's expires_in seconds by 1000, and this
     * default is put back when the response lacks that key.
     */
    @JsonableModel.JsonField(key = "expires_in")
    private long tokenExpirationTime = 7000000;

    @JsonableModel.JsonField(key = "access_token")
    private String token = "";

    /**
     * Has no JsonField annotation, unlike the fields above, and records when the token was last
     * updated from a response.
     */
    private long tokenT1 = 0;

    public AuthenticationToken(int version)
    {
        super(version);
    }

    public AuthenticationToken(Context context, int version, String clientId, String secret)
    {
        super(version);
        setAppIdAndSecret(context, clientId, secret);
    }

    public abstract String getAuthenticationUrl();

    public String getClientId()
    {
        return this.clientId;
    }

    public String getSecret()
    {
        return this.secret;
    }

    public String getToken()
    {
        return this.token;
    }

    public long getTokenExpirationTime()
    {
        return this.tokenExpirationTime;
    }

    public long getTokenT1()
    {
        return this.tokenT1;
    }

    public boolean isTokenValueValid()
    {
        // An empty string is the cleared state set by setAppIdAndSecret, so it counts as having no
        // token.
        return token != null && !token.isEmpty();
    }

    public void setAppIdAndSecret(Context context, String clientId, String secret)
    {
        // Both values must be non-null; otherwise nothing changes and nothing is saved.
        if (clientId != null && secret != null)
        {
            this.clientId = clientId;
            this.secret = secret;
            // New credentials invalidate any old token, so the token, expiry and timestamp go back
            // to their starting values before saving.
            this.token = "";
            this.tokenExpirationTime = 7000000;
            this.tokenT1 = 1;
            save(context);
        }
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public void setTokenExpirationTime(long tokenExpiresIn)
    {
        this.tokenExpirationTime = tokenExpiresIn;
    }

    private void resetTokenExpirationTime()
    {
        this.tokenExpirationTime = 7000000;
    }

    public void setTokenT1(long tokenT1)
    {
        this.tokenT1 = tokenT1;
    }

    /**
     * Checks credentials only; a valid object may still have no token.
     */
    public boolean isValid()
    {
        return this.clientId != null &&
                this.secret != null;
    }

    public void update(JSONObject response)
    {
        try
        {
            if (response.has("access_token"))
            {
                this.token = response.getString("access_token");
            }

            if (response.has("expires_in"))
            {
                // Example: expires_in of 3600 gives 3600000 stored.
                this.tokenExpirationTime = response.getLong("expires_in") * 1000;
            }
            else
            {
                resetTokenExpirationTime();
            }

            // Wall-clock time of this update; set only when no JSONException was thrown above.
            this.tokenT1 = System.currentTimeMillis();

        }
        catch (JSONException e)
        {
            // A bad response is swallowed; only with communication debug on is it logged, and
            // fields already read keep their new values.
            if (Environment.isCommunicationDebug())
            {
                Log.w(logTag, "Authentication Error", e);
            }
        }
    }

    @Override
    public boolean clear(Context context)
    {
        return super.clear(context);
    }

    public String getTokenKey()
    {
        return "access_token";
    }

    @Override
    public synchronized boolean restore(Context context)
    {
        return super.restore(context);
    }
}
