/*
 * Shows the last confirmation page of the inspection-free seal service and starts the paid order.
 * onCreate looks up the views, runs initData to read the service and car JSON and the contact
 * details from the intent extras into fields and labels, and wires the back, submit and contract
 * buttons. Submit opens a warning dialog; confirming posts every stored field plus the chosen pay
 * way to the order-creation endpoint and passes the returned order data to PayTool. A matching
 * payment result closes this screen and passes the same result code back to the screen that opened
 * it.
 */
package com.cx.love_faith.chejiang.sealWithoutCheck;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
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

public class SealWithoutCheckEnsurePay extends CxCommonActivity {

    /**
     * Same object as this, kept so the anonymous listeners and HTTP handlers below can pass the
     * activity directly.
     */
    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;
    private Bundle bundle;

    /**
     * These strings are filled only by initData and are sent unchanged as order parameters in
     * ensurePay, so initData must have run before the order is posted.
     */
    private String strPVID, strCarLicence, strMasterName, strMasterPhone;
    private String strContactName, strContactPhone, strAddress;
    /**
     * Formatted total shown in the total label; it is not among the order parameters.
     */
    private String strPrice;
    private String strServiceKey;
    private String strRemark;

    private TextView tvPrice, tvServicePrice, tvCarLicence, tvMasterName, tvContactName, tvContactPhone, tvAddress, tvAllPrice;

    /**
     * Always two decimals and at least one integer digit, e.g. 30 becomes "30.00" and 0.5 becomes
     * "0.50".
     */
    private DecimalFormat df = new DecimalFormat("#0.00");

    /**
     * Pay-way selector: its current choice is sent with the order, and the widget itself is handed
     * to PayTool.
     */
    private CxPayWays payWays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seal_without_check_ensure_pay);

        activity = this;
        bundle = getIntent().getExtras();
        // Stores this screen in the static Params.ensureActivity field, replacing any screen
        // stored there earlier.
        Params.ensureActivity = activity;
        cxHttpTool = new CxHttpTool(activity);

        View viewBackToIndex = findViewById(R.id.btnBackToIndex);
        viewBackToIndex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvPrice = (TextView) findViewById(R.id.sealWithoutCheckEnsurePayPrice);
        tvServicePrice = (TextView) findViewById(R.id.sealWithoutCheckEnsurePayServicePrice);
        tvCarLicence = (TextView) findViewById(R.id.sealWithoutCheckEnsurePayCarLicence);
        tvMasterName = (TextView) findViewById(R.id.sealWithoutCheckEnsurePayMasterName);
        tvContactName = (TextView) findViewById(R.id.sealWithoutCheckEnsurePayContactName);
        tvContactPhone = (TextView) findViewById(R.id.sealWithoutCheckEnsurePayContactPhone);
        tvAddress = (TextView) findViewById(R.id.sealWithoutCheckEnsurePayAddress);
        tvAllPrice = (TextView) findViewById(R.id.sealWithoutCheckEnsurePayAllPrice);
        payWays = (CxPayWays) findViewById(R.id.sealWithoutCheckEnsurePayWay);

        // Runs after all views are looked up because it writes into them, and before the submit
        // listener is set.
        initData();

        View viewSubmit = findViewById(R.id.sealWithoutCheckEnsurePaySubmit);
        viewSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ensurePay();
            }
        });

        View viewCheckContract = findViewById(R.id.sealWithoutCheckEnsurePayCheckContract);
        viewCheckContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the payment agreement passage by its fixed kind id and name, then opens
                // NewsContent with the response's data object serialized under the "detail" key.
                String url = Params.dns + "phoneReadPassageById.do";
                Map<String, String> params = new HashMap<>();
                params.put("passageKindId", "NEWS/3301/3145/3146");
                params.put("passageName", "免检盖章_支付协议");
                Handler handler = new CxHttpHandler(activity) {
                    @Override
                    public void onMySuccess(String result) {
                        JSONObject data = JSONObject.parseObject(result).getJSONObject("data");
                        Intent intent = new Intent(activity, NewsContent.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("detail", data.toString());
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onMyFailure() {
                        // On failure only a short toast appears and no screen opens.
                        Toast.makeText(activity, "读取文章信息失败！", Toast.LENGTH_SHORT).show();
                    }
                };
                cxHttpTool.clientPost(url, params, handler, true, false);
            }
        });
    }

    /**
     * Builds a warning dialog each time submit is pressed; Cancel just closes it, and only the
     * positive button sends the order request.
     */
    private void ensurePay() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("重要提示");
        builder.setMessage("在支付前我们再次提醒您：请在办理该服务前确保您的爱车的交强险在有效保期内；您的爱车的交通违章已经处理完毕(罚金缴纳和消分)；请您仔细阅读免盖章代办服务协议。");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("去支付", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Every value comes from the fields set in initData, except the pay way and
                // deptrole, which are read when the user confirms.
                String url = Params.dns + "phoneStationSealNoCheckCreateOrder.do";
                Map<String, String> params = new HashMap<>();
                params.put("pvID", strPVID);
                params.put("carLicence", strCarLicence);
                params.put("contactName", strContactName);
                params.put("contactPhone", strContactPhone);
                params.put("masterName", strMasterName);
                params.put("masterPhone", strMasterPhone);
                params.put("address", strAddress);
                params.put("serviceKey", strServiceKey);
                // Read at confirm time, so whichever pay way is selected at that moment is the one
                // sent.
                params.put("payWay", payWays.getStrPayWay());
                params.put("remark", strRemark);
                params.put("method", "personInfoReadCarType");
                params.put("deptrole", cxHttpTool.readDeptRole(activity));
                Handler handler = new CxHttpHandler(activity) {
                    @Override
                    public void onMySuccess(String result) {
                        JSONObject data = JSONObject.parseObject(result).getJSONObject("data");
                        // The "data" object of the order response goes to PayTool together with
                        // the pay-way selector, and payLogic carries the payment on from there.
                        PayTool payTool = new PayTool(data, payWays, activity, "sealNoCheck", "sealNoCheck");
                        payTool.payLogic();
                    }

                    @Override
                    public void onMyFailure() {
                        // No retry; the user can confirm the dialog again to post a new request.
                        Toast.makeText(activity, "订单创建失败！", Toast.LENGTH_SHORT).show();
                    }
                };
                cxHttpTool.clientPost(url, params, handler, true, true);
            }
        });
        builder.show();
    }

    /**
     * Both the "service" and "carInfo" extras must hold JSON objects; the contact, phone, address
     * and remark extras are written by SealWithoutCheckInfo before it opens this screen.
     */
    private void initData() {
        JSONObject serviceO = JSONObject.parseObject(bundle.getString("service"));
        String strServicePrice = serviceO.getString("BASE_SALE_PRICE");
        tvServicePrice.setText(strServicePrice + "元");
        // The price string must parse as a float, e.g. "30" becomes 30.0, or Float.valueOf throws
        // and onCreate stops.
        float servicePrice = Float.valueOf(strServicePrice);
        float tempPrice = servicePrice;
        tvPrice.setText(strServicePrice + "元");

        JSONObject carInfo = JSONObject.parseObject(bundle.getString("carInfo"));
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
        strRemark = bundle.getString("remark");

        // The total equals the service price alone, reformatted: a BASE_SALE_PRICE of "30" shows
        // "30.00" here while the price labels above keep "30".
        strPrice = df.format(tempPrice);
        tvAllPrice.setText("总计：" + strPrice + "元");

        // The service key is what identifies the chosen service in the order request.
        strServiceKey = serviceO.getString("key");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pay request code with the pay response code is acted on; any other result
        // leaves this screen open.
        if (requestCode == ReqAndResParam.pay_result_back_request && resultCode == ReqAndResParam.pay_result_back_reponse) {
            setResult(ReqAndResParam.pay_result_back_reponse);
            finish();
        }
    }
}
