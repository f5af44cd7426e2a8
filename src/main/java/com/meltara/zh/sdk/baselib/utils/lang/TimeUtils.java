package com.meltara.zh.sdk.baselib.utils.lang;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具
 */
public class TimeUtils {

    /**
     * The given time moved by whole days; a negative offset goes back. The calendar passed in is
     * changed too.
     */
    public static Date getTimeByDaysOffset(Calendar calendar, int days) {
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * 当前时间的小时数，0-23
     */
    public static int getCurrentTimeHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }
}
