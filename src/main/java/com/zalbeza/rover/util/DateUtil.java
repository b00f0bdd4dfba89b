package com.zalbeza.rover.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts in local time. LocationHistoryDb's SQL relies on the forms "yyyy-MM-dd" and
 * "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {

    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static String formatDate(Date date) {
        return new SimpleDateFormat(DATE, Locale.US).format(date);
    }

    public static String formatDateTime(Date date) {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(date);
    }

    public static String formatTime(Date date) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
    }

    public static String now() {
        return formatDateTime(new Date());
    }

    /** Midnight of the given day; month counts from 0, as DatePicker reports it. */
    public static Date buildDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /** Text that is not in the form throws IllegalArgumentException. */
    public static Date parseDate(String text) {
        return parse(DATE, text);
    }

    /** Text that is not in the form throws IllegalArgumentException. */
    public static Date parseDateTime(String text) {
        return parse(DATE_TIME, text);
    }

    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
