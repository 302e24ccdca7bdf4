/*
 * Static helpers that parse a date-time string with a caller-given SimpleDateFormat pattern in the
 * US locale. The result is then either reformatted with a second pattern or turned into an Android
 * phrase relative to now. On a parse failure both log the stack trace and return an empty string
 * instead of throwing.
 */
package org.telegram.zapzap.utils;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    public static String parseDateTime(String dateTime, String inputPattern, String outputPattern) {
        String str = "";

        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
        try {
            Date date = inputFormat.parse(dateTime);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern,new Locale("US"));
            str = outputFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return str;
    }

    public static String getRelativeTimeSpan(String dateTime, String inputPattern){
        String str = "";

        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
        try {
            Date date = inputFormat.parse(dateTime);
            // Milliseconds since the epoch; unless the input pattern carries a zone, the text is
            // read in the device's default time zone.
            long time = date.getTime();

            str = DateUtils.getRelativeTimeSpanString(time).toString();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return str;
    }
}
