/*
 * Static helpers that convert between Date, formatted strings, Calendar fields and Unix timestamps
 * in seconds. They use shared SimpleDateFormat instances with fixed patterns and the default time
 * zone.
 */
package com.renvinix.znlib.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Shared by getLocalDateString and getDateFromString, so strings from one parse with the
     * other.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    static SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyyMM", Locale.CHINA);
    static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    static SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM.dd", Locale.CHINA);
    static SimpleDateFormat dottedDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);

    public static String getLocalDateString() {
        return sdf.format(new Date());
    }

    public static Date getDateFromString(String dateString) {
        Date date = null;
        try {
            // Unparseable text prints a stack trace and returns null.
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static boolean isSameDay(Calendar time1, Calendar time2) {
        // Compares only year, month and day, each in its own Calendar's zone, and ignores the time
        // of day.
        if (time1.get(Calendar.YEAR) == time2.get(Calendar.YEAR)
                && time1.get(Calendar.MONTH) == time2.get(Calendar.MONTH)
                && time1.get(Calendar.DAY_OF_MONTH) == time2.get(Calendar.DAY_OF_MONTH))
            return true;
        return false;
    }

    public static String dateToString(Date date) {

        String dateString = "";
        if (date == null) {
            dateString = "";
        } else {
            // Builds a new formatter on each call with the default locale. A null date gives an
            // empty string.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            dateString = sdf.format(date);
        }
        return dateString;
    }

    public static int getMonthFromYYYYMM(String date) {
        int month = 0;
        try {
            Date d = yearMonthFormat.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            // Calendar.MONTH is zero-based, so a string ending in 03 returns 2. A string ending in
            // 01 returns 0, the same value a parse failure returns.
            month = cal.get(Calendar.MONTH);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return month;
    }

    public static String getHHmmFromDate(Date date) {
        return hourMinuteFormat.format(date);
    }

    public static String getyyyyMMddFromDate(Date date) {
        return compactDateFormat.format(date);
    }

    public static String getMMddFromDate(Date date) {
        // The only formatter method here that accepts null. The other format helpers pass the date
        // straight to format.
        if (date == null) {
            return "";
        }
        return monthDayFormat.format(date);
    }

    public static String getDottedDateFromDate(Date targetDate) {
        return dottedDateFormat.format(targetDate);
    }

    /**
     * 通过一个unix时间戳，算出它的第几小时
     *
     * @param time 传递的时间
     * @return 小时 24 小时制
     */
    public static int getHourFromUnitTime(long time) {
        Calendar calendar = Calendar.getInstance();
        // The input is in seconds and is scaled to milliseconds. For example, 3600 becomes
        // 3,600,000 ms, which is hour 1 when the default zone is UTC.
        calendar.setTimeInMillis(time * 1000);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }


    /**
     * 通过一个unix时间戳，算出它代表什么
     *
     * @param time
     * @return 1-周日 2-周一 3-周二 4-周三 5-周四 6-周五 7-周六
     */
    public static int getDayOfWeekFromUnitTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 一个时间是月的第几天
     *
     * @param time
     * @return
     */
    public static int getDayOfMonthFromUnitTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static String getWeekStr(long t) {
        // t is in Unix seconds. Calendar numbers the days 1 to 7, so every case is covered and the
        // empty default is not returned.
        int w = getDayOfWeekFromUnitTime(t);
        String ret = "";
        switch (w) {
            case 1:
                ret = "周日";
                break;
            case 2:
                ret = "周一";
                break;
            case 3:
                ret = "周二";
                break;
            case 4:
                ret = "周三";
                break;
            case 5:
                ret = "周四";
                break;
            case 6:
                ret = "周五";
                break;
            case 7:
                ret = "周六";
                break;

        }

        return ret;
    }


}
