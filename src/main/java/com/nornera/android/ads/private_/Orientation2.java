/*
 * Links three orientation names used by ad commands to Android ActivityInfo screen-orientation
 * constants. parseOrientation reads a name, getValue gives a value's constant, and fromValue maps
 * a constant back to its value.
 */
package com.nornera.android.ads.private_;

import android.content.pm.ActivityInfo;
import android.support.annotation.Nullable;

@SuppressWarnings("unused")
public enum Orientation2 {

  PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
  LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
  NONE(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
  ;

  @Nullable
  public static Orientation2 parseOrientation(String orientation)
  {
    Orientation2 orientationObject;
    // Exact, case-sensitive match; unknown names give null, and a null string throws a
    // NullPointerException from the switch.
    switch (orientation)
    {
      case "portrait":
        orientationObject = PORTRAIT;
        break;
      case "landscape":
        orientationObject = LANDSCAPE;
        break;
      case "none":
        orientationObject = NONE;
        break;
      default:
        orientationObject = null;
        break;
    }
    return orientationObject;
  }

  public static Orientation2 fromValue(final int value)
  {
    Orientation2 result;
    // Inverse of getValue, so fromValue(PORTRAIT.getValue()) is PORTRAIT; any other ActivityInfo
    // constant, such as a sensor-based one, gives null.
    switch (value)
    {
      case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
        result = PORTRAIT;
        break;

      case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
        result = LANDSCAPE;
        break;

      case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
        result = NONE;
        break;

      default: // unknown or unsupported
        result = null;
        break;
    }
    return result;
  }

  private final int value;

  Orientation2(int value)
  {
    this.value = value;
  }

  public int getValue()
  {
    return this.value;
  }
}
