/*
 * Turns a CalendarEvent into an ACTION_INSERT intent aimed at the calendar events content URI.
 * Only the fields the event has set are copied in as extras, so the receiving calendar activity
 * starts with those values filled in.
 */
package com.nornera.android.ads.private_;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;

public final class CalendarEventIntentFactory
{

  /**
   * Creates an {@link Intent} representing the events arguments.
   *
   * @param event the {@link CalendarEvent} used as instance for filling the {@link Intent} extras.
   * @return a correctly filled {@link Intent}.
   */
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  @NonNull
  public static Intent createCalendarIntent(CalendarEvent event)
  {
    Intent intent = new Intent(Intent.ACTION_INSERT).setData(
            CalendarContract.Events.CONTENT_URI);
    // NEW_TASK lets the intent be started from a context that is not an activity, and NO_HISTORY
    // keeps the opened screen out of the back stack once the user leaves it.
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
    // A null event still yields the bare insert intent. The begin time is read without a null
    // check, so any non-null event must carry one.
    if(event != null){
      intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
              event.getBeginTime().getTime());

      if(event.getEndTime() != null)
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
                event.getEndTime().getTime());

      if(event.getTitle() != null)
        intent.putExtra(CalendarContract.Events.TITLE, event.getTitle());

      if(event.getDescription() != null)
        intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription());

      if(event.getEventLocation() != null)
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getEventLocation());

      if(event.getEventStatus() != null)
        intent.putExtra(CalendarContract.Events.STATUS, event.getEventStatus());

      // Only the exact string "opaque" maps to busy; any other value, including "Opaque", maps to
      // free.
      if(event.getAvailability() != null)
        intent.putExtra(CalendarContract.Events.AVAILABILITY,
                event.getAvailability().equals("opaque") ?
                        CalendarContract.Events.AVAILABILITY_BUSY : CalendarContract.Events.AVAILABILITY_FREE);

      // The RRULE and EXDATE extras are both derived from the same recurrence rule, by separate
      // formatters.
      if(event.getRecurrenceRule() != null) {
        intent.putExtra(CalendarContract.Events.RRULE,
                RecurrenceRuleFormatter.format(event.getRecurrenceRule()));
        intent.putExtra(CalendarContract.Events.EXDATE,
                ExDateFormatter.format(event.getRecurrenceRule()));
      }
    }

    return intent;
  }

}
