/*
 * Holds the orientation settings for an ad view, defaulting to allowing orientation change and
 * forcing none, and builds them from a map of string arguments.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;

import java.util.Map;

public class OrientationProperties
{

  private static final Orientation2 defaultForceOrientation = Orientation2.NONE;

  public boolean allowOrientationChange = true;

  public Orientation2 forceOrientation = defaultForceOrientation;

  @NonNull
  public static OrientationProperties fromMap(Map<String, Object> viewArgs)
  {
    OrientationProperties props = new OrientationProperties();

    if (viewArgs.containsKey("allowOrientationChange"))
    {
      // Boolean.parseBoolean is true only for "true" in any case, so "yes" or a null value sets
      // false; a non-String value throws ClassCastException.
      props.allowOrientationChange = Boolean.parseBoolean((String) viewArgs.get("allowOrientationChange"));
    }

    if (viewArgs.containsKey("forceOrientation"))
    {
      // An unrecognised name leaves forceOrientation null rather than the NONE default.
      props.forceOrientation = Orientation2.parseOrientation((String) viewArgs.get("forceOrientation"));
    }

    return props;
  }

  @Override
  public String toString()
  {
    return "[allowOrientationChange: " + allowOrientationChange + ", forceOrientation: " + forceOrientation + "]";
  }

}
