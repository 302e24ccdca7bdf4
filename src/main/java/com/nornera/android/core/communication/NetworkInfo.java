/*
 * Holds an immutable snapshot of a connection's type and mobile subtype, both kept as the decimal
 * text of Android's integer constants and null when they are unknown.
 */
package com.nornera.android.core.communication;

import android.net.ConnectivityManager;

public final class NetworkInfo
{
    private final String connectionType;

    private final String connectionSubtype;

    /**
     * Both fields stay null when the platform info is null or neither connected nor connecting.
     * The subtype is recorded only for TYPE_MOBILE, so a mobile link yields two values and a Wi-Fi
     * link only a type.
     */
    public NetworkInfo(android.net.NetworkInfo networkInfo)
    {
        String connectionType = null;
        String connectionSubType = null;

        if(networkInfo != null && networkInfo.isConnectedOrConnecting())
        {
            connectionType = String.valueOf(networkInfo.getType());
            if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                connectionSubType = String.valueOf(networkInfo.getSubtype());
            }
        }
        this.connectionType = connectionType;
        this.connectionSubtype = connectionSubType;
    }

    public NetworkInfo(String connectionType, String connectionSubtype)
    {
        this.connectionType = connectionType;
        this.connectionSubtype = connectionSubtype;
    }

    public String getConnectionType()
    {
        return connectionType;
    }

    public String getConnectionSubtype()
    {
        return connectionSubtype;
    }
}
