/*
 * Shows one car inspection order from a JSON object passed in the intent extras, then loads a
 * service description page from the server into a web view. onCreate binds the views and calls
 * initData. initData maps the order's state and inspection result codes to labels and colours,
 * fills the plain text fields, and builds the service list and price line. It then posts a request
 * whose reply HTML is rendered in the web view. Nothing on this screen sends changes to the order.
 */
package com.cx.love_faith.chejiang.personCenter.order.car;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;

import java.util.HashMap;
import java.util.Map;

public class PersonCenterOrderCarDetail extends CxCommonActivity {
    /**
     * Kept from the intent in onCreate; initData expects its data entry to hold the order JSON.
     */
    private Bundle bundle;
    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;

    private TextView tvState;
    private TextView tvCreateTime;
    private TextView tvCarLicence;
    private TextView tvContactName;
    private TextView tvContactPhone;
    private TextView tvDate;
    private TextView tvStationName;
    private TextView tvStationAddress;
    private TextView tvService;
    private TextView tvAllPrice;
    private TextView tvReason;
    private TextView tvResult;
    private LinearLayout llReason;

    private WebView wbContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_order_car_detail);

        activity = this;
        cxHttpTool = new CxHttpTool(activity);
        bundle = getIntent().getExtras();

        tvState = (TextView) findViewById(R.id.personCenterOrderCarDetailState);
        tvCreateTime = (TextView) findViewById(R.id.personCenterOrderCarDetailCreateTime);
        tvCarLicence = (TextView) findViewById(R.id.personCenterOrderCarDetailCarLicence);
        tvContactName = (TextView) findViewById(R.id.personCenterOrderCarDetailContactName);
        tvContactPhone = (TextView) findViewById(R.id.personCenterOrderCarDetailContactPhone);
        tvDate = (TextView) findViewById(R.id.personCenterOrderCarDetailCheckDate);
        tvStationName = (TextView) findViewById(R.id.personCenterOrderCarDetailStationName);
        tvStationAddress = (TextView) findViewById(R.id.personCenterOrderCarDetailStationAddress);
        tvService = (TextView) findViewById(R.id.personCenterOrderCarDetailService);
        tvAllPrice = (TextView) findViewById(R.id.personCenterOrderCarDetailAllPrice);
        tvResult = (TextView) findViewById(R.id.personCenterOrderCarDetailResult);
        llReason = (LinearLayout) findViewById(R.id.personCenterOrderCarDetailLLReason);
        tvReason = (TextView) findViewById(R.id.personCenterOrderCarDetailReason);
        wbContent = (WebView)findViewById(R.id.personCenterOrderCarCheckDetailWBContent);

        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initData();
    }

    private void initData() {
        //读取显示包裹数据
        String strData = bundle.getString("data");
        JSONObject o = JSONObject.parseObject(strData);
        //显示状态
        String state = o.getString("BASE_STATE");
        if (state.equals("NOTPAY")) {
            tvState.setText("未支付");
            tvState.setTextColor(getResources().getColor(R.color.colorDarkOrange));
        } else if (state.equals("PAY")) {
            tvState.setText("已支付");
            tvState.setTextColor(getResources().getColor(R.color.colorLightBlue));
        } else if (state.equals("WAITING_INSPECTION")) {
            tvState.setText("等待车检");
            tvState.setTextColor(getResources().getColor(R.color.colorLightBlue));
        } else if (state.equals("CHECKFINISH")) {
            tvState.setText("已车检");
            tvState.setTextColor(getResources().getColor(R.color.colorGreen));
        } else if (state.equals("REFUNDING")) {
            tvState.setText("退款中");
            tvState.setTextColor(getResources().getColor(R.color.colorDarkOrange));
        }
        //显示检测结果
        if (o.get("BASE_INSPECTION_RESULT") != null) {
            if (o.getString("BASE_INSPECTION_RESULT").equals("notPass")) {
                tvResult.setText("未通过");
                tvResult.setTextColor(getResources().getColor(R.color.colorRed));
                llReason.setVisibility(View.VISIBLE);
                tvReason.setText(o.getString("BASE_INSPECTION_REASON"));
            } else {
                tvResult.setText("通过");
                tvResult.setTextColor(getResources().getColor(R.color.colorGreen));
                llReason.setVisibility(View.GONE);
            }
        }
        tvCreateTime.setText(o.getString("BASE_CREATE_TIME"));
        tvCarLicence.setText(o.getString("BASE_LICENSE_PLATE_NUMBER"));
        tvContactName.setText(o.getString("BASE_OWNER_NAME"));
        tvContactPhone.setText(o.getString("BASE_OWNER_NUMBER"));
        tvDate.setText(o.getString("BASE_APPOINTMENT_DATE"));
        tvStationName.setText(o.getString("DATA_STATION_NAME"));
        tvStationAddress.setText(o.getString("locationShow"));
        // The service line is filled only when the field exists and is not an empty string. Each
        // name gets a trailing comma, so services A and B give "A,B,", and an empty array gives
        // the fallback notice instead.
        if (o.get("BASE_SERVICE_DETAIL") != null && !o.getString("BASE_SERVICE_DETAIL").equals("")) {
            String strService = "";
            JSONArray services = o.getJSONArray("BASE_SERVICE_DETAIL");
            for (int i = 0; i <services.size() ; i++) {
                JSONObject serviceO = services.getJSONObject(i);
                 strService += serviceO.getString("BASE_NAME")+",";
            }
            if (strService.equals("")) {
                strService = "您未选择增值服务！";
            }
            tvService.setText(strService);
        }
        // A non-empty link key marks a linked order, so the total gets the linked-order prefix;
        // for example, a fee of 120 shows as that prefix plus 120元, and without a link just as
        // 120元.
        if (o.get("BASE_LINK_KEY") != null && !o.getString("BASE_LINK_KEY").equals("")) {
            tvAllPrice.setText("关联订单，总价"+o.getString("BASE_PAYMENT_TOTAL_FEE")+"元");
        } else {
            tvAllPrice.setText(o.getString("BASE_PAYMENT_TOTAL_FEE")+"元");
        }
        //显示服务详情说明
        //请求路径
        String url = Params.dns + "phoneReadPassageById.do";
        //请求参数
        Map<String, String> params = new HashMap<>();
        // The passage is fetched by a fixed kind id and name, so every order shows the same
        // description.
        params.put("passageKindId", "NEWS/3301/3145/3149");
        params.put("passageName", "车检预约_详细服务说明");
        //实例化 Handler imp
        Handler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject data = JSONObject.parseObject(result).getJSONObject("data");
                // Params.dns is given as the base URL, so relative links and images in the
                // returned HTML resolve against the same server the request went to.
                wbContent.loadDataWithBaseURL(Params.dns, data.getString("DATA_CONTENT"), "text/html", "utf-8", null);
            }

            @Override
            public void onMyFailure() {
                // Only the description is affected here; the order fields above were already
                // filled from the bundle.
                Toast.makeText(activity, "请求数据故障！",Toast.LENGTH_SHORT).show();
            }
        };
        //发送请求
        cxHttpTool.clientPost(url, params, handler, true, false);
    }

}
