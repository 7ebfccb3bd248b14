/*
 * Shows one home-service order, read from the "orderDetail" extra, and loads an explanatory
 * article into a WebView. onCreate binds every view and then calls initData. initData maps the
 * state code to a label and colour, and shows the inspection result with a reason row only on
 * failure. It copies the remaining fields straight from the order's JSON keys. It then posts a
 * request for the article by kind path and title and renders the returned HTML.
 */
package com.cx.love_faith.chejiang.personCenter.order.homeService;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;

import java.util.HashMap;
import java.util.Map;

public class PersonCenterOrderHomeServiceDetail extends CxCommonActivity {
    private CxCommonActivity activity;

    //工具类
    private CxHttpTool cxHttpTool;

    //控件
  private TextView tvState;
  private TextView tvCreateTime;
  private TextView tvCarLicence;
  private TextView tvMasterName;
  private TextView tvMasterPhone;
  private TextView tvContactName;
  private TextView tvContactPhone;
  private TextView tvAddress;
  private TextView tvResult;
  private TextView tvTime;
  private TextView tvPrice;
  private TextView tvReason;
  /**
   * The row wrapping tvReason, made visible only when the inspection result is "notPass".
   */
  private LinearLayout llReason;
    private WebView wbContent;

    //订单基础信息
    private JSONObject orderO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_home_service_detail);

        activity = this;
        cxHttpTool = new CxHttpTool(activity);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        orderO = JSONObject.parseObject(b.getString("orderDetail"));

        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //定义控件
        tvState = (TextView) findViewById(R.id.personCenterOrderHomeServiceDetailState);
        tvCreateTime = (TextView) findViewById(R.id.personCenterOrderHomeServiceDetailCreateTime);
        tvCarLicence = (TextView) findViewById(R.id.personCenterOrderHomeServiceDetailCarLicence);
        tvMasterName = (TextView) findViewById(R.id.personCenterOrderHomeServiceDetailMasterName);
        tvMasterPhone = (TextView) findViewById(R.id.personCenterOrderHomeServiceDetailMasterPhone);
        tvContactName = (TextView) findViewById(R.id.personCenterOrderHomeServiceDetailContactName);
        tvContactPhone = (TextView) findViewById(R.id.personCenterOrderHomeServiceDetailContactPhone);
        tvAddress = (TextView) findViewById(R.id.personCenterOrderHomeServiceDetailAddress);
        tvResult = (TextView) findViewById(R.id.personCenterOrderHomeServiceDetailResult);
        tvTime = (TextView) findViewById(R.id.personCenterOrderHomeServiceDetailTime);
        tvPrice = (TextView) findViewById(R.id.personCenterOrderHomeServiceDetailPrice);
        tvReason = (TextView) findViewById(R.id.personCenterOrderHomeServiceDetailReason);
        llReason = (LinearLayout) findViewById(R.id.personCenterOrderHomeServiceDetailLLReason);
        wbContent = (WebView) findViewById(R.id.personCenterHomeServiceDetailWBContent);
        initData();
    }

    private void initData() {
        // BASE_STATE must be present, since equals is called on it. A code not listed below leaves
        // tvState with the text and colour from the layout.
        String strState = orderO.getString("BASE_STATE");
        if (strState.equals("NOTPAY")) {
            tvState.setText("待支付");
            tvState.setTextColor(getResources().getColor(R.color.colorDarkOrange));
        } else if (strState.equals("PAY")) {
            tvState.setText("已支付");
            tvState.setTextColor(getResources().getColor(R.color.colorLightBlue));
        } else if (strState.equals("ACCEPT")) {
            tvState.setText("车检站已受理");
            tvState.setTextColor(getResources().getColor(R.color.colorDarkOrange));
        } else if (strState.equals("TAKECAR")) {
            tvState.setText("正在上门取车");
            tvState.setTextColor(getResources().getColor(R.color.colorLightBlue));
        } else  if (strState.equals("CHECKFINISH")) {
            tvState.setText("车检结束");
            tvState.setTextColor(getResources().getColor(R.color.colorGreen));
        } else if (strState.equals("RETURNCAR")) {
            tvState.setText("正在还车");
            tvState.setTextColor(getResources().getColor(R.color.colorLightBlue));
        } else if (strState.equals("FINISH")) {
            tvState.setText("已完成");
            tvState.setTextColor(getResources().getColor(R.color.colorRed));
        }

        // With no BASE_INSPECTION_RESULT, neither the result text nor the reason row is touched,
        // so both keep their layout state. Any value other than "notPass" is shown as passed and
        // hides the reason row.
        if (orderO.get("BASE_INSPECTION_RESULT") != null) {
            if (orderO.getString("BASE_INSPECTION_RESULT").equals("notPass")) {
                tvResult.setText("未通过");
                tvResult.setTextColor(getResources().getColor(R.color.colorRed));
                llReason.setVisibility(View.VISIBLE);
                // The reason is taken as sent; for a "notPass" order without
                // BASE_INSPECTION_REASON, the row is shown with whatever getString returns for a
                // missing key.
                tvReason.setText(orderO.getString("BASE_INSPECTION_REASON"));
            } else {
                tvResult.setText("通过");
                tvResult.setTextColor(getResources().getColor(R.color.colorGreen));
                llReason.setVisibility(View.GONE);
            }
        }

        // The remaining fields are shown as raw strings from the order JSON, with no formatting or
        // defaults.
        tvCreateTime.setText(orderO.getString("BASE_ORDER_CREATE_TIME"));
        tvCarLicence.setText(orderO.getString("BASE_LICENSE_PLATE_NUMBER"));
        // The two "master" views show the BASE_CONTACT_* values, and the two "contact" views below
        // show the BASE_ACCEPT_* values.
        tvMasterName.setText(orderO.getString("BASE_CONTACT_NAME"));
        tvMasterPhone.setText(orderO.getString("BASE_CONTACT_NUMBER"));
        tvContactName.setText(orderO.getString("BASE_ACCEPT_NAME"));
        tvContactPhone.setText(orderO.getString("BASE_ACCEPT_NUMBER"));
        tvAddress.setText(orderO.getString("BASE_ADDRESS"));
        tvTime.setText(orderO.getString("BASE_TAKE_CAR_DATE"));
        // The fee is shown as sent with the currency unit appended; for example, "120" becomes
        // "120元".
        tvPrice.setText(orderO.getString("BASE_PAYMENT_TOTAL_FEE") + "元");

        //文章读取
        String url = Params.dns + "phoneReadPassageById.do";
        Map<String, String> params = new HashMap<>();
        params.put("passageKindId", "NEWS/3301/3145/3147");
        params.put("passageName", "取车代检_订单服务说明");
        Handler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject data = JSONObject.parseObject(result).getJSONObject("data");
                // Params.dns is the base URL so that relative links and images inside the article
                // HTML resolve against the same server. Passing null as history keeps no previous
                // page.
                wbContent.loadDataWithBaseURL(Params.dns, data.getString("DATA_CONTENT"), "text/html", "utf-8", null);
            }

            @Override
            public void onMyFailure() {
                // On failure only a toast is shown and the WebView stays empty; the order fields
                // above are already filled.
                Toast.makeText(activity, "读取文章信息失败！", Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url, params, handler, true, false);
    }
}
