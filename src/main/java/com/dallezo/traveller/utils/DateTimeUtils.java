/*
 * Converts between epoch milliseconds and date strings with java.text.SimpleDateFormat, using the
 * device's default locale and time zone unless a zone is passed in. Most methods build a fresh
 * formatter on each call, so no formatter is shared between threads. Most also catch every
 * exception and return 0 or an empty string instead of throwing. The parse and format methods fit
 * together: a failed ISO parse gives 0, and formatIsoDate turns 0 into an empty string.
 */
package com.dallezo.traveller.utils;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {
    /**
     * Expects the ISO pattern with a numeric offset such as +0530. On any failure it prints the
     * stack trace and returns 0, which callers cannot tell apart from the epoch itself.
     */
    public static long parseIsoDate(String isoDate) {
        long ms = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            Date d = sdf.parse(isoDate);
            ms = d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ms;
    }

    /**
     * Parses the same way as parseIsoDate. When nowIfFail is true, a failure returns
     * System.currentTimeMillis() instead of 0, so the caller always gets a usable timestamp.
     */
    public static long parseIsoDateOrNow(String isoDate, boolean nowIfFail) {
        long ms = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            Date d = sdf.parse(isoDate);
            ms = d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            if (nowIfFail) {
                ms = System.currentTimeMillis();
            }
        }
        return ms;
    }

    /**
     * Returns an empty string both when the input does not parse and when outputFormat is not a
     * valid pattern, because the SimpleDateFormat constructor throws and that is caught too.
     */
    public static String reformatIsoDate(String isoDate, String outputFormat) {
        String reformatted = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            Date d = sdf.parse(isoDate);
            sdf = new SimpleDateFormat(outputFormat);
            reformatted = sdf.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reformatted;
    }

    public static String formatIsoDate(long ms) {
        String isoDate = "";
        // 0 counts as "no timestamp" and gives an empty string, matching the 0 the parse methods
        // return on failure.
        if (ms != 0) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                isoDate = sdf.format(new Date(ms));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isoDate;
    }

    public static String formatDayMonthYear(long ms) {
        String date = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            date = sdf.format(new Date(ms));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String formatMonthDayYear(long ms) {
        String date = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
            date = sdf.format(new Date(ms));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static long parseDateWithPattern(String date, String pattern) {
        long ms = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            ms = sdf.parse(date).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ms;
    }

    /**
     * TimeZone.getTimeZone falls back to GMT for an unknown ID, so a misspelled zone parses as GMT
     * rather than failing.
     */
    public static long parseDateInZone(String date, String pattern, String timezone) {
        long ms = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            sdf.setTimeZone(TimeZone.getTimeZone(timezone));
            ms = sdf.parse(date).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ms;
    }

    /**
     * Returns local midnight of that day in the default zone. DateFormat.parse(String) may stop
     * before the end of the text, so a full ISO timestamp also parses to its day.
     */
    public static long parseIsoDay(String isoDay) {
        long ms = 0;
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd").parse(isoDay);
            ms = d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ms;
    }

    public static String formatIsoDay(long ms) {
        String isoDay = "";
        try {
            isoDay = new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isoDay;
    }

    public static String formatWeekdayDayMonth(long ms) {
        String dayMonth = "";
        try {
            dayMonth = new SimpleDateFormat("EEE, dd MMM").format(new Date(ms));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dayMonth;
    }

    public static String formatDateWithPattern(long ms, String pattern) {
        String date = "";
        try {
            date = new SimpleDateFormat(pattern).format(new Date(ms));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String formatSlashDate(String date, String pattern) {
        String formattedDate = "";
        try {
            formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat(pattern).parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Integer division truncates toward zero: start 0 and end 2500 give 2, and an end before start
     * gives a negative count. The Long arguments are unboxed, so a null throws
     * NullPointerException.
     */
    public static int secondsBetween(Long start, Long end) {
        return (int) ((end - start)/1000);
    }

    public static int minutesBetween(long start, long end) {
        return (int) ((end - start)/(1000*60));
    }

    /**
     * Counts every day as 24 hours and truncates the result, so 1.5 days gives 129600000 ms.
     */
    public static long daysToMillis(double days) {
        return (long) (days*24*60*60*1000);
    }

    public static String formatLongDateTime(long ms) {
        return new SimpleDateFormat("dd MMMM, yyyy hh:mm a").format(new Date(ms));
    }

    /**
     * A failed parse gives 0, so the span is then measured from the epoch. SECOND_IN_MILLIS as the
     * minimum resolution lets spans under a minute be reported in seconds.
     */
    public static String getRelativeTimeFromIso(String isoDate) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        long before = parseDateWithPattern(isoDate, "yyyy-MM-dd'T'HH:mm:ssZ");
        return android.text.format.DateUtils.getRelativeTimeSpanString(before, now, DateUtils.SECOND_IN_MILLIS, 512).toString();
    }

    public static String getRelativeTime(long ms) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        long before = ms;
        return android.text.format.DateUtils.getRelativeTimeSpanString(before, now, DateUtils.SECOND_IN_MILLIS, 512).toString();
    }

    public static String reformatDate(String dateString, String inpFormat, String outFormat) {
        String date = "";
        try {
            long ms = new SimpleDateFormat(inpFormat).parse(dateString).getTime();
            SimpleDateFormat sdf = new SimpleDateFormat(outFormat);
            date = sdf.format(new Date(ms));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Calendar.add carries over month and year boundaries, so adding one day to the last day of a
     * month gives the first of the next month. Only ParseException is caught, and in that case
     * null is returned. An invalid format or outputFormat pattern throws IllegalArgumentException
     * to the caller.
     */
    public static String addDaysFormatted(String dateStr, int days, String format, String outputFormat) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String newDate = null;
        try {
            c.clear();
            c.setTime(sdf.parse(dateStr));
            c.add(Calendar.DAY_OF_MONTH, days);
            sdf = new SimpleDateFormat(outputFormat);
            newDate = sdf.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }
}
