/*
 * Stores a client id as a persistent JSON model at version 0, saving it whenever it is set and
 * reading it back on restore. One constructor writes the given id straight away and the other only
 * restores, so callers choose between creating and loading. The Builder makes anonymous subclasses
 * that return a caller-given key from getUniqueName, so separate keys can hold separate ids.
 */
package com.nornera.android.core.communication;

import android.content.Context;

import com.nornera.android.core.serialization.json.JsonableModel;
import com.nornera.android.core.serialization.json.PersistentJsonableModel;

public abstract class AuthenticationId extends PersistentJsonableModel
{
    @JsonableModel.JsonField(key = "app_id")
    private String clientId;

    public AuthenticationId(Context context, String clientId)
    {
        super(0);
        this.clientId = clientId;
        // Saved from the constructor, so building an id with a value persists it at once.
        save(context);
    }

    public AuthenticationId(Context context)
    {
        super(0);
        // Loads whatever was stored; if nothing was, clientId stays null.
        restore(context);
    }

    public String getClientId()
    {
        return clientId;
    }

    public void setClientId(Context context, String clientId)
    {
        // A null id is ignored, leaving both the field and the stored copy as they were.
        if (clientId != null)
        {
            this.clientId = clientId;
            save(context);
        }
    }

    @Override
    protected void onUpgrade(int oldVersion, String oldSerialization)
    {

    }

    @Override
    protected void onDowngrade(int oldVersion, String oldSerialization)
    {

    }

    @Override
    public boolean clear(Context context)
    {
        return super.clear(context);
    }

    @Override
    public synchronized boolean restore(Context context)
    {
        return super.restore(context);
    }

    public static final class Builder
    {
        /**
         * Creates and saves a new id under the given key; use getId to read an existing one.
         */
        public static AuthenticationId newId(Context context, final String uniqueStorageKey, String clientId)
        {
            final AuthenticationId clientIdStorage = new AuthenticationId(context, clientId)
            {
                @Override
                public String getUniqueName()
                {
                    return uniqueStorageKey;
                }
            };
            return clientIdStorage;
        }

        public static AuthenticationId getId(Context context, final String uniqueStorageKey)
        {
            final AuthenticationId id = new AuthenticationId(context)
            {
                @Override
                public String getUniqueName()
                {
                    return uniqueStorageKey;
                }
            };
            return id;
        }
    }

}
