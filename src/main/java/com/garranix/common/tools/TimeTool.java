/*
 * Static helpers that read the current clock through Calendar and SimpleDateFormat and convert
 * between date text patterns, epoch milliseconds and display strings. A new formatter is made on
 * each call and uses the default locale and time zone.
 */
package com.garranix.common.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeTool {
    public static int getYear() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        return year;
    }

    public static int getMonth() {
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
        return month + 1;
    }

    public static int getDay() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        return day;
    }

    public static int getOffsetDay() {
        int offset = 0;
        int day = getDay();
        // Counts the days past the eighth: day 12 gives 4, and any day up to 8 gives 0.
        if (day > 8) {
            offset = (day - 8);
        }

        return offset;
    }

    public static int calDayByYearAndMonth(String year, String month) {
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM");
        Calendar rightNow = Calendar.getInstance();
        try {
            // If the text does not parse, the exception is only logged and rightNow keeps the
            // current date, so the result is the length of the current month.
            rightNow.setTime(simpleDate.parse(year + "/" + month));

        } catch (Exception e) {
            e.printStackTrace();

        }
        // 获取该月的最大天数
        int dateOfMonth = rightNow.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Month "4" gives 30, and a February in a leap year gives 29.
        return dateOfMonth;
    }

    public static int getDayOfMonth() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);

        // 获取当前时间所在月的最大天数
        int dateOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return dateOfMonth;
    }

    public static String getYearAndMonth() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
        String s = format.format(new Date());
        return s;
    }

    public static boolean isNowMonth() {
        return false;
    }

    public static String getNowTime() {
        Calendar instance = Calendar.getInstance();
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        int minute = instance.get(Calendar.MINUTE);
        int second = instance.get(Calendar.SECOND);

        // Fields are not zero-padded, so 9:05:07 comes out as "9:5:7".
        return hour + ":" + minute + ":" + second;
    }


    public static String getToday() {

        Date d = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String time = formatter.format(d);
        return time;
    }

    public static String getVideoTime(int length) {
        Date d = new Date();
        // Treats length as milliseconds from the epoch and formats its minutes and seconds, so
        // 125000 gives 02:05 in a time zone with a whole-hour offset; a length of an hour or more
        // wraps, so 3600000 gives 00:00.
        d.setTime(length);
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        String time = formatter.format(d);
        return time;
    }

    public static String getStringDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    public static String transferFormat1(String time) throws ParseException {
        // Input must match yyyy-MM-dd:HH-mm, with a colon before the hour, or parse throws
        // ParseException; only the date part is kept.
        SimpleDateFormat s1 = new SimpleDateFormat("yyyy-MM-dd:HH-mm");
        SimpleDateFormat s2 = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = s1.parse(time);
        return s2.format(date);
    }

    public static String transferFormat2(String time) throws ParseException {
        SimpleDateFormat s1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat s2 = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = s1.parse(time);
        return s2.format(date);
    }

    public static String transferFormat3(long time) {
        Date d = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd HH:mm");
        String dateString = formatter.format(d);
        return dateString;
    }

    public static String transferFormat4(String time) throws ParseException {
        SimpleDateFormat s1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1 = s1.parse(time);
        // Returns epoch milliseconds as decimal text, with the input read in the default time
        // zone.
        return d1.getTime() + "";

    }


}
