/*
 * Names the commands an ad's script can send, each with a requiresUserGesture flag. parseCommand
 * turns an incoming name into a constant and toString gives that name back, so the two round-trip.
 * Any unrecognised name, including the empty string, becomes UNSPECIFIED, whose name is itself
 * empty.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;

@SuppressWarnings("unused")
public enum  MraidCommand {

  OPEN                     ("open", true),
  CLOSE                    ("close", false),
  EXPAND                   ("expand", true),
  RESIZE                   ("resize", true),
  PLAY_VIDEO               ("playVideo", true),
  STORE_PICTURE            ("storePicture", true),
  USE_CUSTOM_CLOSE         ("useCustomClose", false),
  CREATE_CALENDAR_EVENT    ("createCalendarEvent", true),
  SET_ORIENTATION_PROPERTIES("setOrientationProperties", false),
  UNSPECIFIED              ("", false),
  ;

  @NonNull
  public static MraidCommand parseCommand(String command)
  {
    MraidCommand mraidCommand;
    // Names are matched exactly and case-sensitively, so "Open" yields UNSPECIFIED; a null string
    // makes the switch throw a NullPointerException.
    switch (command)
    {
      case "open":
        mraidCommand = OPEN;
        break;
      case "expand":
        mraidCommand = EXPAND;
        break;
      case "close":
        mraidCommand = CLOSE;
        break;
      case "resize":
        mraidCommand = RESIZE;
        break;
      case "setOrientationProperties":
        mraidCommand = SET_ORIENTATION_PROPERTIES;
        break;
      case "playVideo":
        mraidCommand = PLAY_VIDEO;
        break;
      case "useCustomClose":
        mraidCommand = USE_CUSTOM_CLOSE;
        break;
      case "storePicture":
        mraidCommand = STORE_PICTURE;
        break;
      case "createCalendarEvent":
        mraidCommand = CREATE_CALENDAR_EVENT;
        break;
      default:
        mraidCommand = UNSPECIFIED;
    }
    return mraidCommand;
  }

  private final String commandName;
  /**
   * True for open, expand, resize, playVideo, storePicture and createCalendarEvent; false for
   * close, useCustomClose, setOrientationProperties and UNSPECIFIED.
   */
  private final boolean requiresUserGesture;

  MraidCommand(String commandName, boolean requiresUserGesture)
  {
    this.commandName = commandName;
    this.requiresUserGesture = requiresUserGesture;
  }

  public boolean isRequiresUserGesture()
  {
    return requiresUserGesture;
  }

  @Override
  public String toString()
  {
    return commandName;
  }
}
