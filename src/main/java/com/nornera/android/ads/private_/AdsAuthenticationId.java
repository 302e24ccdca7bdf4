/*
 * Gives the ads module its own AuthenticationId type; both constructors pass straight to the base
 * class, and its unique name is fixed.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.core.communication.AuthenticationId;

public class AdsAuthenticationId extends AuthenticationId
{
  public AdsAuthenticationId(Context context, String clientId)
  {
    super(context, clientId);
  }

  public AdsAuthenticationId(Context context)
  {
    super(context);
  }

  @Override
  public String getUniqueName()
  {
    return "AdsAuthenticationId";
  }
}
