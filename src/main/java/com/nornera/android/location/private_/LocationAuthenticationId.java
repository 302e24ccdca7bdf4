/*
 * AuthenticationId for the location module: both constructors forward to the base class, and the
 * instance identifies itself by the fixed unique name "LocationAuthenticationId".
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.communication.AuthenticationId;

public class LocationAuthenticationId extends AuthenticationId {

    public LocationAuthenticationId(Context context, String clientId) {
        super(context, clientId);
    }

    public LocationAuthenticationId(Context context) {
        super(context);
    }

    @Override
    public String getUniqueName() {
        return "LocationAuthenticationId";
    }
}
