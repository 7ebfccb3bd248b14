/*
 * Integer codes for activity requests and replies, grouped by feature in blocks of a thousand. The
 * 1000s cover location picking; the 2000s cover GPS, permissions and scanning; the 3000s cover
 * login and registration. The 4000s cover cars, orders and coupons, the 5000s Alipay, the 6000s
 * payment results, and the 7000s camera, album and profile edits. CxGPSTool passes
 * ask_for_open_GPS to startActivityForResult.
 */
package com.cx.love_faith.chejiang.tool;

public class ReqAndResParam {
    // activity请求回复的参数

    // 修改省份
    public static final int change_province_request = 1000;
    /**
     * Each request code is paired with a reply one higher, as 1000 asks to change the province and
     * 1001 answers it.
     */
    public static final int change_province_response = 1001;

    // 从区县选择界面获取GPS定位数据，修改省区县city area
    public static final int change_province_response_useGPS = 1002;
    public static final int change_area = 1003;

    // 检查、请求开启 GPS
    public static final int ask_for_open_GPS = 2000;
    // 检查、请求安全权限
    public static final int ask_for_permission_request = 2001;
    // 扫描二维码
    public static final int ask_for_camera_scan = 2002;

    // 请求登录
    public static final int ask_for_login = 3000;
    public static final int reply_for_login = 3001;
    public static final int ask_for_ZFB_login = 3002;
    public static final int ask_for_message_login = 3003;
    public static final int reply_for_message_login = 3004;
    public static final int ask_for_WX_login = 3005;
    public static final int ask_for_register = 3006;
    public static final int reply_for_register = 3007;


    // 成功登录消息
    public static final int reply_for_login_success = 3888;

    // 请求车型
    public static final int ask_for_add_car_type_request = 4000;
    public static final int ask_for_add_car_type_response = 4001;
    // 提交车辆请求，响应
    public static final int ask_for_add_car_request = 4002;
    public static final int ask_for_add_car_response = 4003;
    // 评论订单
    public static final int ask_for_order_comment = 4004;
    public static final int reply_for_order_comment = 4005;
    // 使用优惠券
    public static final int ask_for_use_coupon = 4006;
    public static final int reply_for_use_coupon = 4006;

    // 支付结果返回界面请求信息
    public static final int pay_result_back_request = 6001;
    public static final int pay_result_back_reponse = 6002;

    // 支付宝支付回调标志位
    public static final int alipay_pay_flag = 5001;
    public static final int alipay_auth_flag = 5002;

    // 调用拍照功能
    public static final int ask_for_use_camera = 7000;
    // 调用选择相册图片功能
    public static final int ask_for_read_album = 7001;
    /**
     * Image picking pairs one request with two outcomes: 7003 when the user gives up and 7004 on
     * success.
     */
    public static final int ask_for_choose_image = 7002;
    public static final int reply_for_choose_image_give_up = 7003;
    public static final int reply_for_choose_image_success = 7004;
    // 请求修改个人资料
    public static final int ask_for_change_person_detail = 7005;
    public static final int reply_for_change_person_detail = 7006;
}
