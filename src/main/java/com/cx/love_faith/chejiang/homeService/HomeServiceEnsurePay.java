/*
 * Shows a confirmation screen for a home-service order and then creates the order and hands it to
 * payment. initData reads the order, station, car, contact and service details from the launching
 * intent's extras. It shows each price and their sum, then asks the server which coupons apply.
 * The coupon row opens a picker whose reply arrives in onActivityResult and replaces the chosen
 * coupon keys and the discounted total. The submit button goes through a warning dialog before
 * ensurePay posts the order; the server's data object then goes to PayTool. allPrice, strCanUse
 * and strCouponKeys are the state shared between these steps: the initData callbacks and the
 * picker reply write them, and the picker launch and order request read them.
 */
package com.cx.love_faith.chejiang.homeService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.carCheckOrder.ensureOrder.CarCheckOrderEnsurePayCoupon;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.customeWidget.pay.CxPayWays;
import com.cx.love_faith.chejiang.news.NewsContent;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.payTool.PayTool;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class HomeServiceEnsurePay extends CxCommonActivity {

    private CxCommonActivity activity;
    private Bundle bundle;
    private TextView tvOrderPrice, tvServicePrice, tvCheckPrice, tvPrice;
    private TextView tvStationName, tvCarLicence, tvMasterName, tvContactName, tvContactPhone, tvAddress, tvDate;
    private TextView tvServiceName;
    private CxPayWays payWays;
    private TextView tvAllPrice;
    private String strPVID, strStationKey, strCarLicence, strContactName, strContactPhone;
    private String strMasterName, strMasterPhone, strServiceKey, strServiceIndex;
    private String strDate;
    private String strAddress;
    private CxHttpTool cxHttpTool;
    private SwipeRefreshLayout swipe;
    /**
     * Undiscounted total of service, inspection and order prices, set by initData; coupon savings
     * are always subtracted from this value, never from an already discounted total.
     */
    private float allPrice;
    private TextView tvCoupon;  //优惠券数量
    private String strServiceDetail;
    private final DecimalFormat df = new DecimalFormat("#0.00");
    private String strCanUse;   //优惠券数量
    /**
     * Comma-terminated list of ccKey values, for example "k1,k2,"; it stays null until the coupon
     * query succeeds or the picker replies, and it is sent unchanged as the "coupons" order
     * parameter.
     */
    private String strCouponKeys;   //使用的优惠券KEY

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_service_ensure_pay);
        activity = this;
        Params.ensureActivity = activity;
        // initData reads every order detail from these extras, so the launching intent must supply
        // all of them or parsing fails with an exception.
        bundle = this.getIntent().getExtras();
        // A single client instance serves the contract, coupon and order requests.
        cxHttpTool = new CxHttpTool(activity);

        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvPrice = (TextView) findViewById(R.id.homeServiceEnsurePayPrice);
        tvOrderPrice = (TextView) findViewById(R.id.homeServiceEnsurePayOrderPrice);
        tvServicePrice = (TextView) findViewById(R.id.homeServiceEnsurePayServicePrice);
        tvCheckPrice = (TextView) findViewById(R.id.homeServiceEnsurePayCheckPrice);
        tvStationName = (TextView) findViewById(R.id.homeServiceEnsurePayStationName);
        tvCarLicence = (TextView) findViewById(R.id.homeServiceEnsurePayCarLicence);
        tvMasterName = (TextView) findViewById(R.id.homeServiceEnsurePayMasterName);
        tvContactName = (TextView) findViewById(R.id.homeServiceEnsurePayContactName);
        tvContactPhone = (TextView) findViewById(R.id.homeServiceEnsurePayContactPhone);
        tvServiceName = (TextView) findViewById(R.id.homeServiceEnsurePayService);
        tvAddress = (TextView) findViewById(R.id.homeServiceEnsurePayAddress);
        tvDate = (TextView) findViewById(R.id.homeServiceEnsurePayDate);
        payWays = (CxPayWays) findViewById(R.id.homeServiceEnsurePayWay);
        tvAllPrice = (TextView) findViewById(R.id.homeServiceEnsurePayAllPrice);
        tvCoupon = (TextView) findViewById(R.id.homeServiceEnsurePayCoupon);
        swipe = (SwipeRefreshLayout) findViewById(R.id.homeServiceEnsurePaySwipe);
        // Must run after the views are looked up, because it writes the prices and details
        // straight into them.
        initData();

        findViewById(R.id.homeServiceEnsurePaySubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ensurePay();
            }
        });

        findViewById(R.id.homeServiceEnsurePayCheckContract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the payment agreement by a fixed passage kind and name, and opens the
                // returned data object in NewsContent as the "detail" string extra.
                String url = Params.dns + "phoneReadPassageById.do";
                Map<String, String> params = new HashMap<String, String>();
                params.put("passageKindId", "NEWS/3301/3145/3147");
                params.put("passageName", "取车代检_支付协议");
                Handler handler = new CxHttpHandler(activity) {

                    @Override
                    public void onMySuccess(String result) {
                        JSONObject json = JSONObject.parseObject(result);
                        JSONObject data = json.getJSONObject("data");
                        Intent intent = new Intent(activity, NewsContent.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("detail", data.toString());
                        intent.putExtras(bundle);
                        activity.startActivity(intent);

                    }

                    @Override
                    public void onMyFailure() {
                        Toast.makeText(activity, "读取文章信息失败！", Toast.LENGTH_SHORT).show();
                    }
                };
                cxHttpTool.clientPost(url, params, handler, true, false);
            }
        });


        // Opens the coupon picker; its reply is handled by the ask_for_use_coupon branch of
        // onActivityResult.
        findViewById(R.id.homeServiceEnsurePayCouponLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CarCheckOrderEnsurePayCoupon.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "homeService");
                // This sends the full total (service + inspection + order) under the
                // "servicePrice" key, whereas the server coupon query in initData sends only the
                // service price.
                bundle.putString("servicePrice", String.valueOf(allPrice));
                intent.putExtras(bundle);
                startActivityForResult(intent, ReqAndResParam.ask_for_use_coupon);
            }
        });


        // A refresh re-reads the extras and repeats the coupon query, which resets strCouponKeys
        // to the server's preselected coupons and discards any choice made in the picker. The
        // spinner is cleared at once rather than when the response arrives.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
                swipe.setRefreshing(false);
            }
        });
    }


    /**
     * Nothing is posted unless the user confirms the warning dialog; the negative button has no
     * listener, so it only dismisses the dialog.
     */
    private void ensurePay() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("重要提示");
        builder.setMessage("在支付前我们再次提醒您：请在办理该服务前确保您的爱车的交强险在有效保期内；您的爱车的交通违章已经处理完毕(罚金缴纳和消分)；您的爱车没有不符合规定的外饰和改装；请您仔细阅读取车代检服务协议。");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("去支付", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The order uses the fields captured by initData plus the pay way currently
                // selected in the widget, so a refresh or coupon reply made before confirming
                // changes what gets sent.
                String url = Params.dns + "phoneStationHomeCreateOrder.do";
                Map<String, String> params = new HashMap<String, String>();
                params.put("pvID", strPVID);
                params.put("stationKey", strStationKey);
                params.put("carLicence", strCarLicence);
                params.put("contactName", strContactName);
                params.put("contactPhone", strContactPhone);
                params.put("masterName", strMasterName);
                params.put("masterPhone", strMasterPhone);
                params.put("address", strAddress);
                params.put("serviceKey", strServiceKey);
                params.put("serviceIndex", strServiceIndex);
                params.put("payWay", payWays.getStrPayWay());
                params.put("chooseDate", strDate);
                params.put("coupons", strCouponKeys);

                // The same method/deptrole pair is added to the coupon query in initData.
                params.put("method", "personInfoManager");
                params.put("deptrole", cxHttpTool.readDeptRole(activity));
                Handler handler = new CxHttpHandler(activity) {
                    @Override
                    public void onMySuccess(String result) {
                        JSONObject json = JSONObject.parseObject(result);
                        JSONObject data = json.getJSONObject("data");
                        // The server's data object and the pay-way widget go to PayTool under the
                        // "homeService" type, and payLogic starts the payment.
                        PayTool payTool = new PayTool(data, payWays, activity, "homeService", "homeService");
                        payTool.payLogic();
                    }

                    @Override
                    public void onMyFailure() {
                        Toast.makeText(activity, "订单创建失败！", Toast.LENGTH_SHORT).show();
                    }
                };
                cxHttpTool.clientPost(url, params, handler, true, true);
            }
        });
        builder.show();
    }

    /**
     * Parses the extras into fields, shows them with the three prices and their sum, and then asks
     * the server for coupon savings. The total display is overwritten again when that response
     * arrives.
     */
    private void initData() {
        String strOrderPrice;   //年检的价格


        //订单
        strOrderPrice = bundle.getString("orderPrice");
        tvOrderPrice.setText(strOrderPrice + "元");
        // Float.valueOf throws if the "orderPrice" extra is missing or is not a number.
        float orderPrice = Float.valueOf(strOrderPrice);

        //服务信息
        strStationKey = bundle.getString("stationKey");
        String strStationName = bundle.getString("stationName");
        tvStationName.setText(strStationName);
        String strCarInfo = bundle.getString("carInfo");
        JSONObject carInfo = JSONObject.parseObject(strCarInfo);
        // Builds the key for the station's price table from the car's check type and oil type; for
        // example "A" and "B" give "A_B".
        String priceType = carInfo.getString("checkType") + "_" + carInfo.getString("oilType");
        //检测费
        String strStationDetail = bundle.getString("stationDetail");
        JSONObject stationDetail = JSONObject.parseObject(strStationDetail);
        JSONObject checkPriceO = stationDetail.getJSONObject("DATA_CHECK_PRICE");
        String strCheckPrice = checkPriceO.getString(priceType);
        tvCheckPrice.setText(strCheckPrice + "元");
        // The text form is kept for display and the float is used for the sum; fastjson's
        // getFloatValue yields 0 when the key is absent, so a missing price adds nothing.
        float checkPrice = checkPriceO.getFloatValue(priceType);

        strDate = bundle.getString("chooseDate");
        tvDate.setText(strDate);


        strPVID = carInfo.getString("pvID");
        strCarLicence = carInfo.getString("vehicleLicense");
        tvCarLicence.setText(strCarLicence);
        strMasterName = carInfo.getString("masterName");
        tvMasterName.setText(strMasterName);
        strMasterPhone = carInfo.getString("masterPhone");

        strContactName = bundle.getString("contactName");
        tvContactName.setText(strContactName);
        strContactPhone = bundle.getString("contactPhone");
        tvContactPhone.setText(strContactPhone);
        strAddress = bundle.getString("address");
        tvAddress.setText(strAddress);

        strServiceDetail = bundle.getString("serviceDetail");
        JSONObject serviceO = JSONObject.parseObject(strServiceDetail);
        tvServiceName.setText(serviceO.getString("BASE_NAME"));
        strServiceKey = serviceO.getString("serviceKey");
        strServiceIndex = bundle.getString("serviceIndex");

        String strServicePrice = serviceO.getString("BASE_SALE_PRICE");
        tvServicePrice.setText(strServicePrice + "元");
        // Unlike getFloatValue above, getFloat returns a boxed value, so a missing BASE_SALE_PRICE
        // fails when it is unboxed here.
        float servicePrice = serviceO.getFloat("BASE_SALE_PRICE");

        // Example: service 100, inspection 50 and order 30 give 180, which the "#0.00" format
        // shows as "180.00".
        allPrice = servicePrice
                + checkPrice
                + orderPrice;
        String strAllPrice = df.format(allPrice);
        tvPrice.setText(strAllPrice + "元");
        tvAllPrice.setText("总计：" + strAllPrice + "元");

        // The coupon check prices only the service, so savings are judged against strServicePrice,
        // not against the full total.
        String url = Params.dns + "phoneStationCheckCoupon.do";
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "homeService");
        params.put("price", strServicePrice);
        params.put("method", "personInfoReadCarType");
        params.put("deptrole", cxHttpTool.readDeptRole(activity));
        CxHttpHandler handler = new CxHttpHandler(activity) {

            @Override
            public void onMySuccess(String result) {

                JSONObject json = JSONObject.parseObject(result);
                JSONObject data = json.getJSONObject("data");
                boolean isSuccess = data.getBoolean("success");
                if (isSuccess) {
                    String strCanSave = data.getString("canSave");
                    float floatCanSave = data.getFloat("canSave");
                    strCanUse = data.getString("canUse");
                    // With canSave "20" and canUse "2" the label reads "省20元:2张可用".
                    String strCoupon = "省" + strCanSave + "元:" + strCanUse + "张可用";
                    tvCoupon.setText(strCoupon);

                    JSONArray coupons = data.getJSONArray("coupons");
                    // The keys are cleared first so that repeated refreshes do not append to
                    // earlier lists. Only coupons the server marks as chosen are collected.
                    strCouponKeys = "";
                    for (int t = 0; t < coupons.size(); t++) {
                        JSONObject couponO = coupons.getJSONObject(t);
                        boolean couponChoose = couponO.getBoolean("choose");
                        if (couponChoose) {
                            strCouponKeys += couponO.getString("ccKey") + ",";
                        }
                    }

                    float floatAllPrice = allPrice - floatCanSave;
                    String strAllPrice = df.format(floatAllPrice);
                    // This label shows raw floats without the "总计：" prefix. For example, 180 and
                    // 20 give "180.0-20.0=160.00元".
                    tvAllPrice.setText(allPrice + "-" + floatCanSave + "=" + strAllPrice + "元");
                } else
                    tvCoupon.setText("不可使用");

            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "读取优惠券失败！", Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url, params, handler, true, true);
    }

    /**
     * Handles two replies: a finished payment, which is passed to this screen's caller, and the
     * coupon picker's selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ReqAndResParam.pay_result_back_request
                && resultCode == ReqAndResParam.pay_result_back_reponse) {
            // Relays the payment result code to whoever started this screen and then closes it.
            setResult(ReqAndResParam.pay_result_back_reponse);
            finish();
        } else if (requestCode == ReqAndResParam.ask_for_use_coupon
                && resultCode == ReqAndResParam.reply_for_use_coupon) {
            // The picker returns the savings as a string and the new key list. strCanUse still
            // comes from the last server query, because the picker does not supply a count.
            Bundle bundle = data.getExtras();
            String strCanSave = bundle.getString("canSave");
            float floatCanSave = Float.valueOf(strCanSave);
            strCouponKeys = bundle.getString("couponKeys");
            String strCoupon = "省" + strCanSave + "元:" + strCanUse + "张可用";
            tvCoupon.setText(strCoupon);

            // Recomputed from the undiscounted allPrice, so successive picks replace each other
            // rather than stacking. For example, 180 minus 35 shows "总计：145.00元".
            float floatAllPrice = allPrice - floatCanSave;
            String strAllPrice = df.format(floatAllPrice);
            tvAllPrice.setText("总计：" + strAllPrice + "元");
        }
    }
}
