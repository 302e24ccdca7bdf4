/*
 * Maps seven textual ad positions, such as "bottom-center", to Android Gravity flag combinations
 * that place an ad on both the vertical and horizontal axes. Callers turn a string into a constant
 * with one of the parsePosition overloads and read the flags with getGravity.
 */
package com.nornera.android.ads.private_;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;

public enum AdPosition
{

  @SuppressLint("RtlHardcoded")
  TOP_LEFT(Gravity.TOP | Gravity.LEFT),
  TOP_CENTER(Gravity.TOP | Gravity.CENTER_HORIZONTAL),
  @SuppressLint("RtlHardcoded")
  TOP_RIGHT(Gravity.TOP | Gravity.RIGHT),

  /**
   * Gravity.CENTER already centres on both axes, so no vertical flag is added.
   */
  CENTER(Gravity.CENTER),

  @SuppressLint("RtlHardcoded")
  BOTTOM_LEFT(Gravity.BOTTOM | Gravity.LEFT),
  BOTTOM_CENTER(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
  @SuppressLint("RtlHardcoded")
  BOTTOM_RIGHT(Gravity.BOTTOM | Gravity.RIGHT) ;

  private final int gravity;

  /**
   * Returns defaultPosition when the string matches none of the seven names, so "middle" yields
   * whatever default was passed.
   */
  @NonNull
  public static AdPosition parsePosition(String position, AdPosition defaultPosition)
  {
    AdPosition parsedPosition  = parsePosition(position);
    return parsedPosition != null ? parsedPosition : defaultPosition;
  }

  @Nullable
  public static AdPosition parsePosition(String position)
  {
    AdPosition parsedPosition;
    // Matching is exact and case-sensitive, so "Top-Left" gives null; a null string makes the
    // switch throw a NullPointerException.
    switch (position)
    {
      case "top-left":
        parsedPosition = TOP_LEFT;
        break;
      case "top-center":
        parsedPosition = TOP_CENTER;
        break;
      case "top-right":
        parsedPosition = TOP_RIGHT;
        break;
      case "center":
        parsedPosition = CENTER;
        break;
      case "bottom-left":
        parsedPosition = BOTTOM_LEFT;
        break;
      case "bottom-center":
        parsedPosition = BOTTOM_CENTER;
        break;
      case "bottom-right":
        parsedPosition = BOTTOM_RIGHT;
        break;
      default:
        parsedPosition = null;
    }
    return parsedPosition;
  }

  AdPosition(int gravity)
  {
    this.gravity = gravity;
  }

  public int getGravity()
  {
    return gravity;
  }

}
