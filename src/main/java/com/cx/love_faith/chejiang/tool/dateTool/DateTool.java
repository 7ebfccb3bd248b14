package com.cx.love_faith.chejiang.tool.dateTool;

import java.util.Date;

/**
 * Date helpers used by the date list adapters. Parsing is the same as DateParse.
 */
public class DateTool {

    /**
     * 把日期字符串转换成Date，格式同DateParse.parseStringToDate
     */
    public static Date parseStringToDate(String date) {
        return DateParse.parseStringToDate(date);
    }
}
