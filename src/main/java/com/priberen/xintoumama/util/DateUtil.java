/*
 * Parses and reformats date strings, making fresh SimpleDateFormat objects on each call because
 * that class is not thread-safe. Also reads the current date fields from Calendar.
 */
package com.priberen.xintoumama.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {
    /**
     * 服务器返回的日期格式("T"分隔的也可以)
     */
    private static final String[] SERVER_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * 两个时间之差(毫秒)：time1 - time2，两者都按pattern解析；解析失败时为0
     */
    public static long dateDiff(String time1, String time2, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            // Example with pattern "HH:mm": "10:30" minus "10:00" is 1,800,000 ms. Any exception,
            // a null argument included, gives 0.
            return format.parse(time1).getTime() - format.parse(time2).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 把服务器返回的日期转换成pattern格式；无法解析时原样返回
     */
    public static String changto(String date, String pattern) {
        if (date == null) {
            return "";
        }
        // Turning 'T' into a space lets ISO-style values match the patterns.
        String text = date.replace('T', ' ');
        // Longest pattern first: parse ignores trailing text, so "yyyy-MM-dd" would accept a full
        // timestamp and drop its time.
        for (String serverPattern : SERVER_PATTERNS) {
            try {
                Date d = new SimpleDateFormat(serverPattern, Locale.CHINA).parse(text);
                return new SimpleDateFormat(pattern, Locale.CHINA).format(d);
            } catch (ParseException e) {
                // 试下一个格式
            }
        }
        return date;
    }

    /**
     * 当前年
     */
    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 当前月(1-12)
     */
    public static int getMonth() {
        // Calendar.MONTH counts from 0, hence the + 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * 当前日
     */
    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
}
