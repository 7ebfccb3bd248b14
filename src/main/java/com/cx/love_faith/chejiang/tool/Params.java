package com.cx.love_faith.chejiang.tool;

import com.alibaba.fastjson.JSONArray;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import okhttp3.MediaType;

/**
 * Process-wide static values shared by all screens. They live only in memory, so everything
 * except the constants is lost when the process restarts.
 */
public class Params {
    // 服务器地址，以"/"结尾；可由系统属性chejiang.dns改写
    public static String dns = System.getProperty("chejiang.dns", "http://127.0.0.1:8080/");

    // 会话cookie，形如"NAME=VALUE"
    public static String str_cookie = "";

    // 表单提交的内容类型
    public static final MediaType FORM_CONTENT_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    // 屏幕宽高（像素）
    public static int wmWidth;
    public static int wmHeight;

    // 微信接口
    public static IWXAPI msgApi;

    // 信鸽推送token
    public static String xingeToken;

    // 本地版本号
    public static String localVersion;

    // 登录界面
    public static CxCommonActivity loginActivity;

    // 确认支付的界面，支付结果从这里打开
    public static CxCommonActivity ensureActivity;

    // 是否已有账号，false时个人中心显示新用户优惠券
    public static boolean alreadyHasAccount = true;

    // 新用户获得的优惠券
    public static JSONArray coupons = new JSONArray();

    // 月份，下标为Calendar.MONTH
    public static String[] strMonths = new String[]{"1月", "2月", "3月", "4月", "5月", "6月",
            "7月", "8月", "9月", "10月", "11月", "12月"};

    // 星期，下标为Calendar.DAY_OF_WEEK - 1，从周日开始
    public static String[] strWeeks = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    // 休息日，下标为休息日编号 - 1，1为周一
    public static String[] chineseWeekDays = new String[]{"一", "二", "三", "四", "五", "六", "日"};
}
