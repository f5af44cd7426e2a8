/*
 * Converts between date strings and epoch milliseconds. Each call builds its own SimpleDateFormat
 * with the default locale, so no formatter instance is shared between calls.
 */
package com.meltara.zh.sdk.baselib.utils.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期转换工具类，线程安全
 *
 */
public class SimpleDateUtil {

    public static String DATE_FORMAT = "yyyy-MM-dd";
    public static String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static long convert2long(String dateStr, String format) {
        try {
            SimpleDateFormat simpleDateFormat =  new SimpleDateFormat(format, Locale.getDefault());
            Date date = simpleDateFormat.parse(dateStr);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // Zero is the failure value. convert2String treats zero as no date and returns an
            // empty string.
            return 0;
        }
    }

    public static String convert2String(long time, String format) {
        // Only positive times are formatted. Zero, negative values and convert2long's failure
        // result all give an empty string.
        if(time > 0){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
            return simpleDateFormat.format(new Date(time));
        }else {
            return "";
        }
    }

}
