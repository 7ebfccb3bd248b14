/*
 * Process-wide static holders for the current province, city and area names, their pending Temp
 * values from the picker page, the city and area JSON lists, and the Earth radius in metres that
 * DistanceTool uses.
 */
package com.cx.love_faith.chejiang.tool.CxGpsTool;

import com.alibaba.fastjson.JSONArray;

public class LocationParam {
    // 存放关于GPS定位、地理位置的常量

    public static JSONArray citys;
    public static JSONArray areas;

    // 存放现行的省份，包括由GPS修改得来的省份
    public static String provinceName; // 程序使用现行省名
    public static String cityName;
    public static String areaName;

    public static String provinceNameTemp; // 从省市选择页面获得了修改的省名
    public static String cityNameTemp;
    public static String areaNameTemp;

    public static final double EARTH_RADIUS = 6378137.0; // 地球半径（米）
}
