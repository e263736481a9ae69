/*
 * Formats Unix timestamps given as seconds in a string: each method appends three zeros to turn
 * seconds into milliseconds, then prints the time, the date or both in the device's default time
 * zone.
 */
package com.calberix.yrp.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    static public Calendar calendar = Calendar.getInstance();

    public static String formatTime(String time) {
        // For "90" this parses 90000 ms; input that is not all digits throws
        // NumberFormatException.
        Long times = Long.valueOf(time + "000");
        String day;
        Date date = new Date(times);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
        day = sdf.format(date);
        return day;
    }

    public static String formatDate(String time) {
        Long times = Long.valueOf(time + "000");
        String day;
        Date date = new Date(times);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        day = sdf.format(date);
        return day;
    }

    public static String formatDateTime(String time) {
        Long times = Long.valueOf(time + "000");
        String day;
        Date date = new Date(times);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA);
        day = sdf.format(date);
        return day;
    }
}
