/*
 * Android screen that confirms a big-car inspection order. It reads the station, date, order fee
 * and head/tail vehicle JSON from the launching intent's extras, shows them with a computed fee
 * total, and on submit validates the owner's name and phone. After a reminder dialog it posts an
 * order request, then hands the server's "data" object to PayTool with the chosen pay way.
 * initData must run after the views are bound, because it fills them and sets the hasHead/hasTail
 * flags and car JSON that createOrder later reads. When the pay-result screen returns the matching
 * codes, this screen passes that result back and finishes.
 */
package com.cx.love_faith.chejiang.bigCar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class BigCarEnsureOrder extends CxCommonActivity {
    /**
     * Holds this instance so the anonymous listeners and HTTP handlers have a Context for toasts,
     * dialogs and requests.
     */
    private CxCommonActivity activity;
    private Bundle bundle;
    private CxHttpTool cxHttpTool;

    private TextView tvEnsurePrice, tvStationName, tvHeadCarLicence, tvTailCarLicence, tvDate, tvAllPrice, tvOrderPrice, tvCheckPrice;
    private EditText etMasterName, etMasterPhone;
    private String strDate, strStationKey;
    private LinearLayout llHeadCar, llTailCar;
    /**
     * Each object is parsed only when its matching hasHead/hasTail flag is true and otherwise
     * stays null, so every later read is guarded by those flags.
     */
    private JSONObject carHeadInfoO, carTailInfoO;
    private boolean hasHead, hasTail;
    /**
     * Two fixed decimals with a leading zero, e.g. 350 becomes "350.00" and 0.5 becomes "0.50".
     */
    private DecimalFormat df = new DecimalFormat("#0.00");

    private CxPayWays payWays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_car_ensure_order);
        activity = this;
        // Stores this screen in the static Params.ensureActivity field, so the reference outlives
        // this method.
        Params.ensureActivity = activity;
        bundle = getIntent().getExtras();

        cxHttpTool = new CxHttpTool(activity);

        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvEnsurePrice = (TextView) findViewById(R.id.bigCarEnsureOrderPrice);
        tvStationName = (TextView) findViewById(R.id.bigCarEnsureOrderStationName);

        llHeadCar = (LinearLayout) findViewById(R.id.llBigCarEnsureOrderHeadCar);
        tvHeadCarLicence = (TextView) findViewById(R.id.bigCarEnsureOrderHeadCarLicence);

        llTailCar = (LinearLayout) findViewById(R.id.llBigCarEnsureOrderTailCar);
        tvTailCarLicence = (TextView) findViewById(R.id.bigCarEnsureOrderTailCarLicence);

        tvDate = (TextView) findViewById(R.id.bigCarEnsureOrderDate);
        etMasterName = (EditText) findViewById(R.id.bigCarEnsureOrderMasterName);
        etMasterPhone = (EditText) findViewById(R.id.bigCarEnsureOrderMasterPhone);
        tvAllPrice = (TextView) findViewById(R.id.bigCarEnsureOrderAllPrice);
        payWays = (CxPayWays) findViewById(R.id.bigCarEnsureOrderPayWay);

        tvOrderPrice = (TextView) findViewById(R.id.bigCarEnsureOrderOrderPrice);
        tvCheckPrice = (TextView) findViewById(R.id.bigCarEnsureOrderCheckPrice);

        // Runs only after every findViewById above, since initData writes into these views; the
        // submit listener is attached afterwards.
        initData();

        findViewById(R.id.bigCarEnsureOrderSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });
    }

    /**
     * Validates input before any network work: an empty name or a phone rejected by
     * PhoneTool.checkPhone shows a toast and stops. Only the dialog's positive button sends a
     * request; "取消" just closes the dialog.
     */
    private void createOrder() {
        final String strMasterName = String.valueOf(etMasterName.getText());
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
                builder.setPositiveButton("去支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With both a head and a tail vehicle, one request to the combined
                        // endpoint carries both pvIDs. Otherwise the single-vehicle endpoint is
                        // used, taking the head when hasHead is set and the tail in every other
                        // case.
                        if (hasHead && hasTail) {
                            // Head and tail together use the combined order service
                            String url = Params.dns + "phoneStationCreateOrderS.do";
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("payWay", payWays.getStrPayWay());
                            params.put("stationKey", strStationKey);
                            params.put("masterName", strMasterName);
                            params.put("masterPhone", strMasterPhone);
                            params.put("date", strDate);
                            params.put("headCarPvId", carHeadInfoO.getString("pvID"));
                            params.put("tailCarPvId", carTailInfoO.getString("pvID"));

                            // Both request variants add the same method name and the department
                            // role read through CxHttpTool.
                            params.put("method", "personInfoManager");
                            params.put("deptrole", cxHttpTool.readDeptRole(activity));

                            Handler handler = new CxHttpHandler(activity) {
                                @Override
                                public void onMySuccess(String result) {
                                    // The response's "data" object, together with the selected pay
                                    // way and the "carCheck"/"bigCar" tags, is handed to PayTool,
                                    // whose payLogic carries on with payment.
                                    JSONObject data = JSONObject.parseObject(result).getJSONObject("data");
                                    PayTool payTool = new PayTool(data, payWays, activity, "carCheck", "bigCar");
                                    payTool.payLogic();
                                }

                                @Override
                                public void onMyFailure() {
                                    // Any request failure reported by the handler only shows a
                                    // toast; the dialog is already dismissed and the order can be
                                    // submitted again.
                                    Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
                                }
                            };
                            cxHttpTool.clientPost(url, params, handler, true, true);
                        } else {
                            // In the single-vehicle case, the pvID and licence both come from
                            // whichever vehicle is present.
                            String strPVID, strCarLicence;
                            if (hasHead) {
                                strPVID = carHeadInfoO.getString("pvID");
                                strCarLicence = carHeadInfoO.getString("vehicleLicense");
                            } else {
                                strPVID = carTailInfoO.getString("pvID");
                                strCarLicence = carTailInfoO.getString("vehicleLicense");
                            }
                            String url = Params.dns + "phoneStationCreateOrder.do";
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("payWay", payWays.getStrPayWay());
                            params.put("stationKey", strStationKey);
                            params.put("pvID", strPVID);
                            params.put("masterName", strMasterName);
                            params.put("masterPhone", strMasterPhone);
                            params.put("date", strDate);
                            params.put("carLicence", strCarLicence);
                            // Unlike the combined request, the single request also sends
                            // carLicence, an isSetTime of "-1" and an empty services value.
                            params.put("isSetTime", "-1");
                            params.put("services", "");
                            params.put("method", "personInfoManager");
                            params.put("deptrole", cxHttpTool.readDeptRole(activity));

                            Handler handler = new CxHttpHandler(activity) {
                                @Override
                                public void onMySuccess(String result) {
                                    JSONObject data = JSONObject.parseObject(result).getJSONObject("data");
                                    PayTool payTool = new PayTool(data, payWays, activity, "carCheck", "bigCar");
                                    payTool.payLogic();
                                }

                                @Override
                                public void onMyFailure() {
                                    Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
                                }
                            };
                            cxHttpTool.clientPost(url, params, handler, true, true);
                        }
                    }
                });
                builder.show();
            }
        }
    }

    private void initData() {
        // The order fee extra is displayed as the raw string and parsed with Float.valueOf, so a
        // missing or non-numeric value throws here.
        String strOrderPrice = bundle.getString("orderPrice");
        tvOrderPrice.setText(strOrderPrice + "元");
        float orderPrice = Float.valueOf(strOrderPrice);

        strStationKey = bundle.getString("stationKey");
        String strStationName = bundle.getString("stationName");
        tvStationName.setText(strStationName);

        hasHead = bundle.getBoolean("hasHead");
        hasTail = bundle.getBoolean("hasTail");

        String strStationDetail = bundle.getString("stationDetail");
        JSONObject stationDetailO = JSONObject.parseObject(strStationDetail);
        // Check prices come from the station's DATA_CHECK_PRICE object: bigCar_diesel prices the
        // head and trailerCar_diesel the tail. Both are read whatever the flags are, so both keys
        // must exist.
        JSONObject checkPriceO = stationDetailO.getJSONObject("DATA_CHECK_PRICE");
        double headCarPrice = checkPriceO.getDouble("bigCar_diesel");
        double tailCarPrice = checkPriceO.getDouble("trailerCar_diesel");

        // Accumulates only the check prices of the vehicles present. For example, a head at 200
        // and a tail at 150 give "350.00元"; with only the tail it would be "150.00元".
        double allPrice = 0;
        if (hasHead) {
            llHeadCar.setVisibility(View.VISIBLE);
            carHeadInfoO = JSONObject.parseObject(bundle.getString("carHeadInfo"));
            tvHeadCarLicence.setText(carHeadInfoO.getString("vehicleLicense"));
            allPrice += headCarPrice;
        }
        if (hasTail) {
            llTailCar.setVisibility(View.VISIBLE);
            carTailInfoO = JSONObject.parseObject(bundle.getString("carTailInfo"));
            tvTailCarLicence.setText(carTailInfoO.getString("vehicleLicense"));
            allPrice += tailCarPrice;
        }
        String strCheckPrice = df.format(allPrice);
        tvCheckPrice.setText(strCheckPrice + "元");

        strDate = bundle.getString("chooseDate");
        tvDate.setText(strDate);

        // Prefills the owner fields from the head vehicle when present, otherwise from the tail.
        // The user can still edit them before createOrder reads them.
        if (hasHead){
            etMasterName.setText(carHeadInfoO.getString("masterName"));
            etMasterPhone.setText(carHeadInfoO.getString("masterPhone"));
        }else if (hasTail){
            etMasterName.setText(carTailInfoO.getString("masterName"));
            etMasterPhone.setText(carTailInfoO.getString("masterPhone"));
        }

        // Adds the order fee only after the check price was formatted, so tvCheckPrice excludes
        // it. With an order fee of "10" and check prices of 350, the breakdown reads "10元+350.00元"
        // and the total reads "360.00元". The fee part keeps the unformatted extra string.
        allPrice += orderPrice;
        String strAllPrice = df.format(allPrice);
        tvEnsurePrice.setText(strOrderPrice + "元+" + strCheckPrice + "元");
        tvAllPrice.setText("费用总计：" + strAllPrice + "元");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only when both the request and result codes match the pay-result constants. It
        // then forwards the same result code to the caller and closes, while other results are
        // ignored beyond the superclass call.
        if (requestCode == ReqAndResParam.pay_result_back_request && resultCode == ReqAndResParam.pay_result_back_reponse){
            setResult(ReqAndResParam.pay_result_back_reponse);
            finish();
        }
    }

}
