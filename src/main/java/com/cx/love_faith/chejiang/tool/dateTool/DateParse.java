/*
 * Formats Date values into fixed text patterns and parses text back into Date values, using the
 * device's default locale and time zone. Each call builds its own SimpleDateFormat or Calendar, so
 * no formatter is shared between callers or threads. The parsers try one or more patterns in
 * order. When none matches, they print the stack trace and return the current time instead of
 * throwing, so a caller cannot tell a failed parse from a string that named the present moment.
 */
package com.cx.love_faith.chejiang.tool.dateTool;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateParse {
    /**
     * 获取系统当前时间
     * @return
     */
    public static Date getCurrentSystemTime(){
        Date result = new Date();
        result.setTime(System.currentTimeMillis());
        return result;
    }

    /**
     * 得到年月日 字符串
     *
     * @return
     */
    public static String getDateYYYYMMdd(Date date) {
        //设置要获取到什么样的时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        //获取String类型的时间
        String createdate = sdf.format(date);
        return createdate;
    }

    /**
     * 得到年月日 字符串
     *
     * @return
     */
    public static String getDateSlashYYYYMMdd(Date date) {
        //设置要获取到什么样的时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        //获取String类型的时间
        String createdate = sdf.format(date);
        return createdate;
    }


    /**
     * 得到时分秒
     *
     * @return
     */
    public static String getDateHHMMSS(Date date) {
        // Fields come from Calendar without zero padding, so 9:05:07 in the default time zone
        // yields "9:5:7", unlike the padded HH patterns used by the SimpleDateFormat methods.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(date);
        String time = "";
            time += mCalendar.get(Calendar.HOUR_OF_DAY) + ":";
            time += mCalendar.get(Calendar.MINUTE) + ":";
            time += mCalendar.get( Calendar.SECOND);

        return time;
    }

    /**
     * 得到时分秒毫秒
     *
     * @return
     */
    public static String getDateHHMMSSMS(Date date) {
        // Gives the same unpadded output as getDateHHMMSS, with milliseconds appended after
        // another colon, so 9:05:07 and 40 ms gives "9:5:7:40".
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(date);
        String time = "";
        time += mCalendar.get(Calendar.HOUR_OF_DAY) + ":";
        time += mCalendar.get(Calendar.MINUTE) + ":";
        time += mCalendar.get( Calendar.SECOND)+":";
        time +=mCalendar.get (Calendar.MILLISECOND);

        return time;
    }

    /**
     * 获取日期时间 yyyy-MM-dd HH:mm
     * @return
     */
    public static String getDateYYYYMMddHHmm(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String createdate=sdf.format(date);
        return createdate;
    }

    /**
     * 获取中文日期 yyyy 年 MM 月 dd 日
     * @param date
     * @return
     */
    public static String getChineseyyyyMMdd(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy 年 MM 月 dd 日");
        String createdate=sdf.format(date);
        return createdate;
    }


    /**
     * 获取日期时间 yyyy-MM-dd HH:mm.ss
     * @return
     */
    public static String getDateYYYYMMddHHmmss(Date date){
        // Seconds follow a dot here, not a colon; parseStringToDateYYYYMMddHHmmSS tries this same
        // pattern first, while getDateYYYYMMddHHmmss2 gives the colon form.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm.ss");
        String createdate=sdf.format(date);
        return createdate;
    }

    /**
     * 获取日期时间 yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static String getDateYYYYMMddHHmmss2(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String createdate=sdf.format(date);
        return createdate;
    }

    /**
     * 获取年月日时分秒 yyyyMMddHHmmss
     * @return
     */
    public static String  getDateNoLineYYYYMMddHHmmss(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String createdate=sdf.format(date);
        return createdate;
    }

    /**
     * 获取年月日 yyyyMMdd
     * @return
     */
    public static String  getDateNoLineYYYYMMdd(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String createdate=sdf.format(date);
        return createdate;
    }

    /***
     * 字符转换为时间
     * @param date
     * @return
     */
    public static Date parseStringToDate(String date){
        // Starts as the current time, which is what comes back if none of the four patterns below
        // match.
        Date parsed = new Date();

        // An eight-digit compact string fails the first three patterns, because a numeric field
        // followed by a literal separator takes every digit and then misses the separator. Only
        // yyyyMMdd, whose adjacent numeric fields take fixed widths, reads it.
        DateFormat pattern = new SimpleDateFormat("yyyy-MM-dd");
        try {
            parsed = pattern.parse(date);
        } catch(Exception e) {
            DateFormat pattern2 = new SimpleDateFormat("MM/dd/yyyy");
            try {
                parsed = pattern2.parse(date);
            } catch (ParseException e1) {
                DateFormat pattern3=new SimpleDateFormat("yyyy年MM月dd日");
                try {
                    parsed=pattern3.parse(date);
                } catch (ParseException e2) {
                    DateFormat pattern4=new SimpleDateFormat("yyyyMMdd");
                    try {
                        parsed=pattern4.parse(date);
                    } catch (ParseException e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }
        return parsed;
    }

    /**
     *  yyyy-MM-dd 转换为 yyyyMMdd
     * @param ymd
     * @return
     */
    public static String tranrungYmdToContinuousYmd(String ymd){
        // An input none of parseStringToDate's patterns accepts still yields a string here:
        // today's date as yyyyMMdd, because that parser falls back to the current time.
        Date date =parseStringToDate(ymd);
        return getDateNoLineYYYYMMdd(date);
    }

    /***
     * 字符转换为时间
     * @return
     */
    public static Date parseStringToDateYYYYMMddHHmmSS(String date){
        Date parsed = new Date();
        // Only a prefix has to match, so the pattern with seconds is tried first; otherwise
        // "yyyy-MM-dd HH:mm" would take a string with ".ss" and drop the seconds. If all three
        // patterns fail, the current time is returned.
        DateFormat pattern = new SimpleDateFormat("yyyy-MM-dd HH:mm.ss");
        try {
            parsed = pattern.parse(date);
        } catch(Exception e) {
            // The letter a expects the default locale's AM/PM text directly before the hour.
            DateFormat pattern2=new SimpleDateFormat("yyyy-MM-dd aHH:mm");
            try {
                parsed=pattern2.parse(date);
            } catch (ParseException e1) {
                DateFormat pattern3=new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    parsed=pattern3.parse(date);

                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return parsed;
    }

    /**
     * 转换带T的时间字符串到时间
     * @param date
     * @return
     */
    public static Date parseStringToDateYYYYMMddTHHmmSS(String date){
        Date parsed = new Date();
        // The T is matched as a literal and no zone is parsed, so the value is read in the default
        // time zone. Because parse only needs a matching start, a fraction or zone suffix after
        // the seconds is ignored.
        DateFormat pattern = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            parsed = pattern.parse(date);
        } catch(ParseException e) {
            e.printStackTrace();
        }
        return parsed;
    }

    /**
     * 中文的字符转换为日期
     * @param chineseDate
     * @return
     */
    public static Date parseChineseStringToDate(String chineseDate){
        Date parsed = new Date();
        // The pattern stops at the day number, so a trailing 日 is ignored. On failure the input
        // goes through the four patterns of parseStringToDate, and the first exception is printed
        // after that fallback returns.
        DateFormat chinesePattern = new SimpleDateFormat("yyyy年MM月dd");
        try {
            parsed=chinesePattern.parse(chineseDate);
        } catch (ParseException e) {
            parsed=DateParse.parseStringToDate(chineseDate);
            e.printStackTrace();
        }
        return parsed;
    }

    /**
     * 中文的字符转换为日期
     * @param chineseDate
     * @return
     */
    public static Date parseChineseStringToDateHHmm(String chineseDate){
        Date parsed = new Date();
        // Requires 日 followed directly by hour and minute, with no fallback, so a Chinese date
        // without a time returns the current time.
        DateFormat chinesePattern = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
        try {
            parsed=chinesePattern.parse(chineseDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsed;
    }

    public static void main(String[] argv){
        // Prints today's date with slashes and the unpadded time from getDateHHMMSS to standard
        // output.
        Date date=new Date(System.currentTimeMillis());
        String strDate=DateParse.getDateSlashYYYYMMdd(date);
        String strTime=DateParse.getDateHHMMSS(date);
        System.out.println(strDate);
        System.out.println(strTime);

    }
}
