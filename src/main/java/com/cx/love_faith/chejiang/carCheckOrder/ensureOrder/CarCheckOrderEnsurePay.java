/*
 * Confirms a car check order, prices it and submits it for payment. onCreate keeps the intent
 * extras, binds the views, wires the buttons and calls initData, and a swipe refresh calls
 * initData again. initData works out the order, check and service prices from the extras and then
 * asks the coupon endpoint which coupons apply, subtracting their saving from the total. A result
 * from the coupon page replaces the chosen coupon keys and the discounted total. createOrder
 * checks the owner's name and phone, asks for confirmation, posts every gathered field and passes
 * the response to PayTool.
 */
package com.cx.love_faith.chejiang.carCheckOrder.ensureOrder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.customeWidget.pay.CxPayWays;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.PhoneTool;
import com.cx.love_faith.chejiang.tool.payTool.PayTool;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class CarCheckOrderEnsurePay extends CxCommonActivity {
    private SwipeRefreshLayout swipe;
    private CxCommonActivity activity;
    private Bundle bundle;
    private CxHttpTool cxHttpTool;
    /**
     * Formats prices with exactly two decimals, for example 50.5f becomes "50.50" and 0 becomes
     * "0.00".
     */
    private DecimalFormat df = new DecimalFormat("#0.00");
    private String strOrderPrice;
    private String strStationKey;
    private String strPVID;
    private String strVipTime;
    private String strCanUse;
    private String strDate;
    private String strCarLicence;
    /**
     * Comma-terminated list such as "k1,k2,". It is set by the coupon response or the coupon page
     * result and is sent with the order.
     */
    private String strCouponKeys;
    /**
     * Comma-terminated list of the selected service keys, rebuilt by every initData call.
     */
    private String strServicesKeys;
    /**
     * Total before any coupon; both coupon paths subtract their saving from this value, so a new
     * coupon choice never stacks on an earlier discount.
     */
    private float floatAllPrice = 0;
    /**
     * Sum of the selected services' sale prices; it is sent as the price in the coupon query and
     * passed to the coupon page.
     */
    private float serviceTotalPrice = 0;
    /**
     * "1" means a VIP time was booked; only then is strVipTime read from the extras and the VIP
     * row shown.
     */
    private String strIsSetTime;
    private LinearLayout llVipTime;
    private EditText etMasterName;
    private EditText etMasterPhone;
    private TextView tvPrice;
    private TextView tvVipTime;
    private TextView tvDate;
    private TextView tvLicence;
    private TextView tvOrderPrice;
    private TextView tvCheckPrice;
    private TextView tvServicePrice;
    private TextView tvAllPrice;
    private TextView tvCoupon;
    private JSONArray services;
    private CxPayWays payWays;
    private TextView tvStationName;
    private TextView tvService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_check_order_ensure_pay);
        activity = this;
        cxHttpTool = new CxHttpTool(activity);
        Params.ensureActivity = activity;
        // 接收bundle
        bundle = getIntent().getExtras();
        // 返回首页
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvPrice = (TextView) findViewById(R.id.carCheckOrderEnsurePayPrice);
        tvStationName = (TextView) findViewById(R.id.carCheckOrderEnsurePayStationName);
        tvDate = (TextView) findViewById(R.id.carCheckOrderEnsurePayDate);
        tvLicence = (TextView) findViewById(R.id.carCheckOrderEnsurePayCarLicence);
        etMasterName = (EditText) findViewById(R.id.carCheckOrderEnsurePayMasterName);
        etMasterPhone = (EditText) findViewById(R.id.carCheckOrderEnsurePayMasterPhone);
        llVipTime = (LinearLayout) findViewById(R.id.carCheckOrderEnsurePayVipTimeLL);
        tvVipTime = (TextView) findViewById(R.id.carCheckOrderEnsurePayVipTime);
        tvService = (TextView) findViewById(R.id.carCheckOrderEnsureService);
        tvOrderPrice = (TextView) findViewById(R.id.carCheckOrderEnsurePayOrderPrice);
        tvCheckPrice = (TextView) findViewById(R.id.carCheckOrderEnsurePayCheckPrice);
        tvServicePrice = (TextView) findViewById(R.id.carCheckOrderEnsurePayServicePrice);
        tvAllPrice = (TextView) findViewById(R.id.carCheckOrderEnsureOrderAllPrice);
        payWays = (CxPayWays) findViewById(R.id.carCheckOrderEnsurePayWay);
        // 跳到优惠券界面的显示
        tvCoupon = (TextView) findViewById(R.id.carCheckOrderEnsurePayCoupon);
        // 刷新
        swipe = (SwipeRefreshLayout) findViewById(R.id.carCheckOrderEnsurePaySwipe);
        // 提交订单
        findViewById(R.id.carCheckOrderEnsurePaySubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });
        // 跳到优惠券界面
        findViewById(R.id.carCheckOrderEnsurePayCouponLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CarCheckOrderEnsurePayCoupon.class);
                Bundle bundle = new Bundle();
                // 传递服务费
                bundle.putString("servicePrice", String.valueOf(serviceTotalPrice));
                // 类型
                bundle.putString("type", "carCheck");
                // 赋值下一页的bundle
                intent.putExtras(bundle);
                // The reply comes back in onActivityResult under ask_for_use_coupon with
                // reply_for_use_coupon.
                startActivityForResult(intent, ReqAndResParam.ask_for_use_coupon);
            }
        });
        // 初始化数据
        initData();
        // 刷新
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
                swipe.setRefreshing(false);
            }
        });
    }

    /**
     * 生成订单
     */
    private void createOrder() {
        final String strMasterName = String.valueOf(etMasterName.getText());
        // Only an empty string is rejected, so a name made only of spaces passes this check.
        if (strMasterName.equals("")) {
            Toast.makeText(activity, "请输入车主姓名！", Toast.LENGTH_SHORT).show();
        } else {
            final String strMasterPhone = String.valueOf(etMasterPhone.getText());
            if (!PhoneTool.checkPhone(strMasterPhone)) {
                Toast.makeText(activity, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("重要提示");
                builder.setMessage("在支付前我们再次提醒您：请在车检前确保您的爱车的交强险在有效保期内；您的爱车的交通违章已经处理完毕(罚金缴纳和消分)；您的爱车没有不符合规定的外饰和改装。");
                builder.setNegativeButton("取消", null);
                // The order request is sent only from the positive button; the negative button has
                // no listener and just dismisses the dialog.
                builder.setPositiveButton("去支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = Params.dns + "phoneStationCreateOrder.do";
                        Map<String, String> params = new HashMap<>();
                        // 1.支付方式
                        params.put("payWay", payWays.getStrPayWay());
                        // 2.网点key
                        params.put("stationKey", strStationKey);
                        // 3.车辆key
                        params.put("pvID", strPVID);
                        // 4.车主姓名
                        params.put("masterName", strMasterName);
                        // 5.车主电话
                        params.put("masterPhone", strMasterPhone);
                        // 6.预约时间
                        params.put("date", strDate);
                        // 7.车牌号
                        params.put("carLicence", strCarLicence);
                        // 8.是否是vip
                        params.put("isSetTime", strIsSetTime);
                        // 9.增值服务的key
                        params.put("services", strServicesKeys);
                        // 10.vip开通时间
                        params.put("vipTime", strVipTime);
                        // 11.优惠券keys
                        params.put("coupons", strCouponKeys);
                        // 12.用来查询用户的类型等
                        params.put("method", "personInfoReadCarType");
                        params.put("deptrole", cxHttpTool.readDeptRole(activity));
                        CxHttpHandler handler = new CxHttpHandler(activity) {
                            @Override
                            public void onMySuccess(String result) {
                                // Only the response's "data" object is handed to PayTool together
                                // with the pay-way widget; there is no success check here.
                                JSONObject data = JSONObject.parseObject(result).getJSONObject("data");
                                PayTool payTool = new PayTool(data, payWays, activity, "carCheck", "smallCar");
                                payTool.payLogic();
                            }

                            @Override
                            public void onMyFailure() {
                                Toast.makeText(activity, "创建订单失败！", Toast.LENGTH_SHORT).show();
                            }
                        };
                        cxHttpTool.clientPost(url, params, handler, true, true);
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Expects the extras to hold orderPrice, stationKey, stationName, chooseDate, carInfo and
     * stationDetail as JSON, services as a JSON array, and isSetTime. Float.valueOf throws if
     * orderPrice is missing or not a number.
     */
    private void initData() {
        // 工单价格
        strOrderPrice = bundle.getString("orderPrice");
        float orderPrice = Float.valueOf(strOrderPrice);
        tvOrderPrice.setText(strOrderPrice + "元");
        // 网点key
        strStationKey = bundle.getString("stationKey");
        String strStationName = bundle.getString("stationName");
        tvStationName.setText(strStationName);
        // 日期
        strDate = bundle.getString("chooseDate");
        tvDate.setText(strDate);
        // 车辆详情
        JSONObject carInfoO = JSONObject.parseObject(bundle.getString("carInfo"));
        // 车辆key
        strPVID = carInfoO.getString("pvID");
        // 车牌号
        strCarLicence = carInfoO.getString("vehicleLicense");
        tvLicence.setText(strCarLicence);
        // 车主姓名
        String strMasterName = carInfoO.getString("masterName");
        etMasterName.setText(strMasterName);
        // 车主电话
        String strMasterPhone = carInfoO.getString("masterPhone");
        etMasterPhone.setText(strMasterPhone);

        // 车检类型
        final String priceType = carInfoO.getString("checkType") + "_" + carInfoO.getString("oilType");
        // 查询该网点车检价格
        String strStationDetail = bundle.getString("stationDetail");
        JSONObject stationDetailO = JSONObject.parseObject(strStationDetail);
        // 车检价格
        JSONObject checkPriceO = stationDetailO.getJSONObject("DATA_CHECK_PRICE");
        // 车检价格
        String strCheckPrice = checkPriceO.getString(priceType);
        tvCheckPrice.setText(strCheckPrice + "元");
        // The same key is read twice, as text for display and as a number for the sum; a missing
        // key shows null but adds 0 to the total.
        float checkPrice = checkPriceO.getFloatValue(priceType);
        // 增值服务项
        services = JSONArray.parseArray(bundle.getString("services"));
        // 增值服务项字符串
        String strService = "";
        // The keys and the total are reset so that a refresh rebuilds them instead of appending to
        // them.
        strServicesKeys = "";
        serviceTotalPrice = 0;
        // For example, services priced 30 and 20.5 with keys k1 and k2 give serviceTotalPrice 50.5
        // and strServicesKeys "k1,k2,".
        for (int i = 0; i < services.size(); i++) {
            JSONObject serviceO = services.getJSONObject(i);
            // 增值服务项价格
            float servicePrice = serviceO.getFloatValue("BASE_SALE_PRICE");
            serviceTotalPrice += servicePrice;
            strService += serviceO.getString("BASE_NAME") + "；";
            // 增值服务项key
            strServicesKeys += serviceO.getString("key") + ",";
        }
        // The fallback text is used only when no service was selected, or when every selected name
        // was empty.
        if (strService.equals("")) {
            strService = "暂未选择其他服务！";
        }
        tvService.setText("增值服务项：" + strService);
        String strServicePrice = df.format(serviceTotalPrice);
        tvServicePrice.setText(strServicePrice + "元");
        // 总计
        floatAllPrice = serviceTotalPrice + checkPrice + orderPrice;
        String strAllPrice = df.format(floatAllPrice);
        tvAllPrice.setText("总计：" + strAllPrice + "元");

        // 是否预约了VIP
        strIsSetTime = bundle.getString("isSetTime");
        // Any value other than "1" hides the VIP row and leaves strVipTime as it was.
        if (strIsSetTime.equals("1")) {
            strVipTime = bundle.getString("vipTime");
            tvVipTime.setText(strVipTime);
            llVipTime.setVisibility(View.VISIBLE);
        } else {
            llVipTime.setVisibility(View.GONE);
        }
        // The header price keeps the pre-coupon total; the coupon paths update only tvAllPrice.
        tvPrice.setText(strAllPrice + "元");
        // 加载优惠券的方法
        String url = Params.dns + "phoneStationCheckCoupon.do";
        Map<String, String> params = new HashMap<>();
        // 查询数量的类型
        params.put("type", "carCheck");
        // The coupon query is priced on the service total alone, not on the full total.
        params.put("price", String.valueOf(serviceTotalPrice));
        params.put("method", "personInfoReadCarType");
        params.put("deptrole", cxHttpTool.readDeptRole(activity));
        CxHttpHandler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject data = JSONObject.parseObject(result).getJSONObject("data");
                if (data.getBoolean("success")) {
                    String strCanSave = data.getString("canSave");
                    // canSave is read twice, as text for the label and as a float for the
                    // subtraction.
                    float floatCanSave = data.getFloat("canSave");
                    strCanUse = data.getString("canUse");
                    String strCoupon = "省" + strCanSave + "元:" + strCanUse + "张可用";
                    tvCoupon.setText(strCoupon);
                    JSONArray coupons = data.getJSONArray("coupons");
                    // 自动选择了的优惠券
                    strCouponKeys = "";
                    for (int i = 0; i < coupons.size(); i++) {
                        JSONObject couponO = coupons.getJSONObject(i);
                        // 自动选择了该优惠券
                        if (couponO.getBoolean("choose")) {
                            strCouponKeys += couponO.getString("ccKey") + ",";
                        }
                    }
                    // 更改'总计'价格
                    float allPrice = floatAllPrice - floatCanSave;
                    String strAllPrice = df.format(allPrice);
                    tvAllPrice.setText(floatAllPrice + "-" + floatCanSave + "=" + strAllPrice + "元");
                } else {
                    tvCoupon.setText("不可使用");
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "读取优惠券失败！", Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url, params, handler, true, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the pay flow reports pay_result_back_reponse, the same code is handed back to this
        // screen's caller and the screen closes.
        if (requestCode == ReqAndResParam.pay_result_back_request && resultCode == ReqAndResParam.pay_result_back_reponse) {
            setResult(ReqAndResParam.pay_result_back_reponse);
            finish();
        } else if (requestCode == ReqAndResParam.ask_for_use_coupon && resultCode == ReqAndResParam.reply_for_use_coupon) {
            final Bundle bundle = data.getExtras();
            String strCanSave = bundle.getString("canSave");
            // Throws if the coupon page sends no canSave string or one that is not a number.
            float floatCanSave = Float.valueOf(strCanSave);
            strCouponKeys = bundle.getString("couponKeys");
            // 更新优惠券信息
            String strCoupon = "省" + strCanSave + "元:" + strCanUse + "张可用";
            tvCoupon.setText(strCoupon);
            // 更改'总计'价格
            float allPrice = floatAllPrice - floatCanSave;
            String strAllPrice = df.format(allPrice);
            tvAllPrice.setText("总计：" + strAllPrice + "元");
        }
    }
}
