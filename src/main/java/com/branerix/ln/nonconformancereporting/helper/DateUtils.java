/*
 * Static helpers move dates between string patterns, time zones and display text, and convert
 * decimal hour values to clock-style text and back. Each helper that parses or formats creates its
 * own SimpleDateFormat, so no formatter state is shared between calls; where no zone is set, the
 * device's default zone and locale apply. Most parsing helpers report bad input by printing the
 * stack trace and returning an empty string or null instead of throwing.
 */
package com.branerix.ln.nonconformancereporting.helper;

import android.text.TextUtils;

import com.branerix.ln.nonconformancereporting.network.PeriodResponseValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    /**
     * Patterns 1, 2 and 12 print two spaces between date and time; pattern 2 is 12-hour without an
     * AM/PM marker, so morning and afternoon print alike.
     */
    public static final String DATE_FORMAT_1 = "MM/dd/yyyy  HH:mm:ss";
    public static final String DATE_FORMAT_2 = "MM/dd/yyyy  hh:mm:ss";
    public static final String DATE_FORMAT_3 = "yyyy-MM-dd";
    public static final String DATE_FORMAT_4 = "MM/dd/yyyy";
    public static final String DATE_FORMAT_5 = "yyyy/MM/dd";
    public static final String DATE_FORMAT_6 = "dd/MM/yy";
    public static final String DATE_FORMAT_7 = "EEE MMM dd, yyyy";
    public static final String DATE_FORMAT_8 = "hh:mm a";
    public static final String DATE_FORMAT_9 = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DATE_FORMAT_10 = "dd/MM";
    public static final String DATE_FORMAT_11 = "dd";
    public static final String DATE_FORMAT_12 = "dd/MM/yyyy  hh:mm a";
    public static final String DATE_FORMAT_13 = "MMM dd";
    public static final String DATE_FORMAT_14 = "MMM dd, yyyy";
    public static final String DATE_FORMAT_15 = "MMMM yyyy";

    public static final String GET_UTC = "UTC";

    private DateUtils() {}

    public static String getMonthNameFromNumber(PeriodResponseValues values) {
        Calendar calendar = Calendar.getInstance();

        // Calendar months start at 0, so period 1 maps to month 0 (January), and period 0 maps
        // there too. Day 5 exists in every month, and a period above 12 rolls forward through the
        // lenient Calendar, so 13 gives January of the next year.
        if (((int)values.periodNumber) == 0)
            calendar.set((int)values.year, (int)values.periodNumber, 5);
        else
            calendar.set((int)values.year, (int) values.periodNumber - 1, 5);

        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_15);
        String dateString = format.format(calendar.getTime());
        return dateString.substring(0, 1).toUpperCase() + dateString.substring(1);
    }

    /**
     * Reads the input as UTC in currentFormat and prints it in the device zone: on a UTC+5:30
     * device, 08:00 becomes 13:30. Unparsable input returns an empty string.
     */
    public static String getDateFormat(String dateStr, String currentFormat, String requiredFormat) throws Exception {
        if (TextUtils.isEmpty(requiredFormat))
            throw new Exception("Date conversion failed. Unknown required format " + requiredFormat);
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(currentFormat);
            formatter.setTimeZone(TimeZone.getTimeZone(GET_UTC));
            Date dt = formatter.parse(dateStr);
            formatter.setTimeZone(TimeZone.getDefault());
            return new SimpleDateFormat(requiredFormat).format(dt);
        } catch (ParseException ex) {
            ex.printStackTrace();
            return "";
        }
    }
    /**
     * The input is always parsed as DATE_FORMAT_3 and only its leading date is read, so a trailing
     * time such as T10:00:00 is ignored.
     */
    public static String getDateFormat(String dateStr, String requiredFormat) throws Exception {
        if (TextUtils.isEmpty(requiredFormat))
            throw new Exception("Date conversion failed. Unknown required format " + requiredFormat);
        try {
            // The input must be in yyyy-MM-dd, read as midnight in the device's zone, so the day
            // shown is the day given.
            SimpleDateFormat formatter = new SimpleDateFormat(DateUtils.DATE_FORMAT_3);
            Date dt = formatter.parse(dateStr);
            formatter.setTimeZone(TimeZone.getDefault());
            return new SimpleDateFormat(requiredFormat).format(dt);
        } catch (ParseException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * An invalid pattern makes SimpleDateFormat throw, which is caught here and turned into an
     * empty string.
     */
    public static String getDateFormat(Date date, String requiredFormat) throws Exception {
        if (TextUtils.isEmpty(requiredFormat))
            throw new Exception("Date conversion failed. Unknown required format " + requiredFormat);
        try {
            return new SimpleDateFormat(requiredFormat).format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unlike the Date overload of getDateFormat, an invalid pattern's exception reaches the
     * caller.
     */
    public static String getUTCFormattedString(Date date, String requiredFormat) throws Exception {
        if (TextUtils.isEmpty(requiredFormat))
            throw new Exception("Date conversion failed. Unknown required format " + requiredFormat);
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The caller's date is printed in the Calendar's UTC zone and left unchanged.
        SimpleDateFormat formatter = new SimpleDateFormat(requiredFormat);
        formatter.setTimeZone(c.getTimeZone());
      return formatter.format(date);
    }

    /**
     * Changes and returns the caller's own Date instance. Calendar handles rollover, so 23:00 plus
     * 2 hours gives 01:00 the next day; negative hours subtract.
     */
    public static Date addHours(Date date, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        date.setTime(calendar.getTimeInMillis());
        return date;
    }

    //get the current time with format in 'MM/dd/yyyy  HH:mm:ss'
    public static String getCurrentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_1);
        return sdf.format(new Date());
    }

    //format for Hours or Minutes from LN e.g. 5.25 => 05:15
    public static String getHoursOrMinutesFromLN(double value) {
        if(value <= 0)
            return "0.0";
        // Whole hours come from the text before the dot; only the fraction is scaled by 60 and
        // truncated by the int cast. For 12.5 the fraction 0.5 gives 30, so the result is 12:30;
        // minutes are not zero-padded.
        String str = value + "";
        int min = 0;
        if(str.contains(".")) {
            String[] parts = str.split("\\.");
            int firstPart = Integer.parseInt(parts[0]);
            String part2 = "0." + parts[1];
            float secondPartFloat = Float.parseFloat(part2);
            min = (int) (secondPartFloat * 60);
            if (firstPart < 10) {
                str = "0" + firstPart + ":" + min;
            } else {
                str = firstPart + ":" + min;
            }
        }
       return str;
    }

    public static String convertMinutesToLNHours(int minutes) {
        if(minutes <= 0)
            return "0.0";
        // 90 minutes gives 1.5, printed as 1.50; String.format uses the default locale, so some
        // locales print a comma. Non-positive input returns the one-decimal 0.0 instead.
        float result = minutes / 60f;
        return String.format("%.2f", result);
    }

    public static String getTimeFormatFromDate(Date date, String format) {
        String strDate;
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat(format);
        strDate = formatter.format(date);
        return strDate;
    }

    /**
     * Gives total hours, not wrapped at 24, and the leftover minutes, unpadded: a span of 26 h 5
     * min prints 26:5. An end before the start gives negative parts.
     */
    public static String getPlannedDurationFormat(Date startDate, Date endDate) {
        long different = endDate.getTime() - startDate.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        return elapsedHours + ":" + elapsedMinutes;
    }

    /**
     * Formatting in GMT adds no offset, so the value reads as a duration: 3,725,000 ms gives
     * 01:02:05. A day or more wraps, so 25 hours prints 01:00:00.
     */
    public static String getDateFromMillis(long dateInMill) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return simpleDateFormat.format(dateInMill);
    }

    public static String getPeriodText(String dateString, boolean forGraph) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateUtils.DATE_FORMAT_9);
        Date date;
        SimpleDateFormat sdf;
        try {
            date = dateFormat.parse(dateString);
            if(forGraph)
                sdf = new SimpleDateFormat(DateUtils.DATE_FORMAT_13);
            else
                sdf = new SimpleDateFormat(DateUtils.DATE_FORMAT_14);
            return sdf.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // On failure the current time is returned in DATE_FORMAT_9, not in either display pattern.
        return dateFormat.format(new Date());
    }
    /**
     * Parses with the locale's default pattern, the same text convertLocalToUTC produces; returns
     * null on failure.
     */
    public static Date getDate(String date) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat();
            return formatter.parse(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static Date getDate(String date, String pattern) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            return formatter.parse(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Moves the instant itself: the date is printed as UTC wall-clock text, which getDate then
     * reads as local time. On a UTC+2 device, 10:00 local prints as 08:00 and comes back as 08:00
     * local, two hours earlier; a failed reparse gives null.
     */
    public static Date convertLocalToUTC(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat();
        TimeZone tz = TimeZone.getTimeZone(GET_UTC);
        formatter.setTimeZone(tz);
        return getDate(formatter.format(date));
    }

    /*
    * Given UTC date-time returns the Date Object in local
    * format
    *
    * */
    public static Date convertUTCToLocal(Date utc) {
        // Adding the offset makes the Date's UTC fields show local wall time; at UTC-5 the offset
        // is -18,000,000 ms, so 15:00 becomes 10:00.
        long millis = utc.getTime();
        TimeZone tz = TimeZone.getDefault();
        // Uses the offset in effect at the given date, so a DST change between then and now
        // does not shift the result.
        millis += tz.getOffset(utc.getTime());
        return new Date(millis);
    }

    /**
     * Like getDateFormat(Date, String) but without the empty check or catch, so a null or invalid
     * pattern throws to the caller.
     */
    public static String changeDateFormat(Date date, String desiredFormat) {
        return new SimpleDateFormat(desiredFormat).format(date);
    }
}
