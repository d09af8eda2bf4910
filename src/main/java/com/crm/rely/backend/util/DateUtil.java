/*
 * Formats dates as yyyy-MM-dd HH:mm:ss and shifts dates by days or minutes. Formatting and
 * shifting use the JVM's default time zone, and null inputs to the format methods come back as
 * null.
 */
package com.crm.rely.backend.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String formatTime() {
        return formatTime(new Date());
    }

    public static String formatTime(Date date) {
        // A new SimpleDateFormat is made on each call because one instance must not be shared
        // between threads.
        return date == null ? null : new SimpleDateFormat(PATTERN).format(date);
    }

    /**
     * A millisecond timestamp as a formatted time; null stays null.
     */
    public static String formatTimestamp(Long timestamp) {
        return timestamp == null ? null : formatTime(new Date(timestamp));
    }

    public static Date operationDay(Date date, int days) {
        // Negative days go back, and the month rolls over: Jan 31 plus 1 day is Feb 1.
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date operationMinute(Date date, int minutes) {
        return add(date, Calendar.MINUTE, minutes);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        // A null date throws NullPointerException here; unlike the format methods, the shift
        // methods do not accept null.
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }
}
