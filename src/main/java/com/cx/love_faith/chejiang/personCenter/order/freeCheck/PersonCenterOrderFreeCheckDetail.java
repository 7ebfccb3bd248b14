/*
 * Shows one free-check order: its state as a coloured label, the owner, receiver and price fields,
 * and a service description page fetched from the server. onCreate parses the "orderDetail" intent
 * extra, binds the views and calls initData. initData fills the text views at once and then posts
 * a request, whose success callback loads the returned HTML into the WebView. The activity field
 * and HTTP tool must be set before initData, which uses them for colour resources, the response
 * handler and the request.
 */
package com.cx.love_faith.chejiang.personCenter.order.freeCheck;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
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

public class PersonCenterOrderFreeCheckDetail extends CxCommonActivity {

    /**
     * Same object as this, held so the anonymous handler can pass it as a Context for the toast
     * and colour lookups.
     */
    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;
    private JSONObject orderO;
    private TextView tvState, tvCreateTime, tvCarLicence, tvMasterName, tvMasterPhone, tvContactName, tvContactPhone, tvAddress, tvPrice;
    private WebView wbContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_order_free_check_detail);

        this.activity = this;
        // Built here before initData, which posts its only request through it.
        this.cxHttpTool = new CxHttpTool(this.activity);
        this.orderO = JSONObject.parseObject(this.getIntent().getExtras().getString("orderDetail"));

        this.findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.tvState = (TextView) this.findViewById(R.id.personCenterOrderFreeCheckDetailState);
        this.tvCreateTime = (TextView) this.findViewById(R.id.personCenterOrderFreeCheckDetailCreateTime);
        this.tvCarLicence = (TextView) this.findViewById(R.id.personCenterOrderFreeCheckDetailCarLicence);
        this.tvMasterName = (TextView) this.findViewById(R.id.personCenterOrderFreeCheckDetailMasterName);
        this.tvMasterPhone = (TextView) this.findViewById(R.id.personCenterOrderFreeCheckDetailMasterPhone);
        this.tvContactName = (TextView) this.findViewById(R.id.personCenterOrderFreeCheckDetailContactName);
        this.tvContactPhone = (TextView) this.findViewById(R.id.personCenterOrderFreeCheckDetailContactPhone);
        this.tvAddress = (TextView) this.findViewById(R.id.personCenterOrderFreeCheckDetailAddress);
        this.tvPrice = (TextView) this.findViewById(R.id.personCenterOrderFreeCheckDetailPrice);

        this.wbContent = (WebView) this.findViewById(R.id.personCenterOrderFreeCheckDetailWBContent);

        this.initData();
    }

    private void initData() {
        // Each of the seven known state codes picks a label and a colour, for example FINISH gives
        // red text and DEALING gives green. A code outside these seven leaves the view's layout
        // text and colour unchanged.
        String strState = this.orderO.getString("BASE_STATE");
        if (strState.equals("NOTPAY")) {
            this.tvState.setText("待支付");
            this.tvState.setTextColor(this.activity.getResources().getColor(R.color.colorDarkOrange));
        } else if (strState.equals("PAY")) {
            this.tvState.setText("已支付");
            this.tvState.setTextColor(this.activity.getResources().getColor(R.color.colorLightBlue));
        } else if (strState.equals("ACCEPT")) {
            this.tvState.setText("车检站已受理");
            this.tvState.setTextColor(this.activity.getResources().getColor(R.color.colorDarkOrange));
        } else if (strState.equals("CUSTOMERSEND")) {
            this.tvState.setText("寄出资料");
            this.tvState.setTextColor(this.activity.getResources().getColor(R.color.colorLightBlue));
        } else if (strState.equals("DEALING")) {
            this.tvState.setText("正在办理");
            this.tvState.setTextColor(this.activity.getResources().getColor(R.color.colorGreen));
        } else if (strState.equals("STATIONSEND")) {
            this.tvState.setText("寄回资料");
            this.tvState.setTextColor(this.activity.getResources().getColor(R.color.colorLightBlue));
        } else if (strState.equals("FINISH")) {
            this.tvState.setText("已完成");
            this.tvState.setTextColor(this.activity.getResources().getColor(R.color.colorRed));
        }
        this.tvCreateTime.setText(this.orderO.getString("BASE_ORDER_CREATE_TIME"));
        this.tvCarLicence.setText(this.orderO.getString("BASE_LICENSE_PLATE_NUMBER"));
        this.tvMasterName.setText(this.orderO.getString("BASE_OWNER_NAME"));
        this.tvMasterPhone.setText(this.orderO.getString("BASE_OWNER_NUMBER"));
        this.tvContactName.setText(this.orderO.getString("BASE_RECEIVE_NAME"));
        this.tvContactPhone.setText(this.orderO.getString("BASE_RECEIVE_PHONE"));
        this.tvAddress.setText(this.orderO.getString("BASE_RECEIVE_ADDRESS"));
        // The fee is shown as received with the currency character appended, so a
        // BASE_PAYMENT_TOTAL_FEE of 120 displays as 120元.
        this.tvPrice.setText(this.orderO.getString("BASE_PAYMENT_TOTAL_FEE") + "元");

        // The passage to display is chosen on the server by the fixed kind id and passage name
        // sent as POST parameters, not by anything in the order.
        String url = Params.dns + "phoneReadPassageById.do";
        Map<String, String> params = new HashMap<>();
        params.put("passageKindId", "NEWS/3301/3145/3146");
        params.put("passageName", "免检盖章_订单服务说明");
        Handler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                // The response must wrap the passage in a "data" object whose DATA_CONTENT field
                // holds HTML. Params.dns is passed as the base URL, so relative links and images
                // inside that HTML resolve against the server.
                JSONObject data = JSONObject.parseObject(result).getJSONObject("data");
                wbContent.loadDataWithBaseURL(Params.dns, data.getString("DATA_CONTENT"), "text/html", "utf-8", null);
            }

            @Override
            public void onMyFailure() {
                // On failure the WebView stays empty, while the order fields above have already
                // been filled.
                Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };
        // Unlike the two order lists, which pass true, true, this request passes false as its last
        // flag.
        this.cxHttpTool.clientPost(url, params, handler, true, false);
    }
}
