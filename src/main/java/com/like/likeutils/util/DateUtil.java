package com.like.likeutils.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text conversions. Text that does not fit its pattern throws an IllegalArgumentException.
 */
public class DateUtil {

    /**
     * E.g. ("2016-05-04 13:20:00", "yyyy-MM-dd HH:mm:ss") gives that moment in the default time
     * zone. Text after the part the pattern reads is ignored.
     */
    public static Date convert(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Reformats date text, e.g. ("2016-05-04 13:20:00", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")
     * gives "2016-05-04 13:20".
     */
    public static String convert(String date, String fromPattern, String toPattern) {
        return new SimpleDateFormat(toPattern, Locale.getDefault()).format(convert(date, fromPattern));
    }

    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
