/*
 * Shows the result screen after an inspection booking payment. The payment state and the source
 * screen come from the launching intent's extras. The state picks the success or failure panel.
 * The source screen picks the article kind id and title that initData posts to the server; the
 * returned HTML is shown in a WebView. Those two fields must be set before initData runs. The
 * return button passes a fixed result code back to the caller and closes the screen.
 */
package com.cx.love_faith.chejiang.carCheckOrder.result;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：预约成功后支付的展示页面
 */
public class CarCheckOrderResult extends CxCommonActivity {
    private LinearLayout llSuccess, llFailure;
    private CxHttpTool cxHttpTool;
    private WebView wbContent;
    private CxCommonActivity activity;
    /**
     * Set by the fromActivity branch in onCreate and read by initData as the request parameters; a
     * fromActivity value that matches no branch leaves both null.
     */
    private String strKindId, strTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_check_order_result);

        activity = this;
        cxHttpTool = new CxHttpTool(activity);

        //绑定控件
        llSuccess = (LinearLayout) findViewById(R.id.llOrderResultSuccess);
        llFailure = (LinearLayout) findViewById(R.id.llOrderResultFailure);
        wbContent = (WebView) findViewById(R.id.carCheckOrderResult);

        //根据不同来源的支付，展示不同的详情
        Bundle bundle = getIntent().getExtras();
        String state = bundle.getString("state");
        String fromActivity = bundle.getString("fromActivity");
        // smallCar and carCheck share one title, and bigCar reuses the same kind id with a
        // different title, so those requests differ only in passageName.
        if (fromActivity.equals("smallCar") || fromActivity.equals("carCheck")) {
            strTitle = "小车预约_支付成功服务说明";
            strKindId = "NEWS/3301/3145/3149";
        } else if (fromActivity.equals("bigCar")) {
            strTitle = "大车预约_支付成功服务说明";
            strKindId = "NEWS/3301/3145/3149";
        } else if (fromActivity.equals("homeService")) {
            strTitle = "取车代检_支付成功服务说明";
            strKindId = "NEWS/3301/3145/3147";
        } else if (fromActivity.equals("sealNoCheck")) {
            strTitle = "免检盖章_支付成功服务说明";
            strKindId = "NEWS/3301/3145/3146";
        }

        //根据不同结果，选择不同的界面
        if (state.equals("NOTPAY")) {
            llFailure.setVisibility(View.VISIBLE);
        } else {
            llSuccess.setVisibility(View.VISIBLE);
        }

        //绑定监听器
        findViewById(R.id.payResultReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the payment-result response code from ReqAndResParam to the launching
                // screen before closing.
                setResult(ReqAndResParam.pay_result_back_reponse);
                finish();
            }
        });

//        加载内容
        initData();
    }

    //    从服务器加载文章数据
    private void initData() {
        String url = Params.dns + "phoneReadPassageById.do";
        Map<String, String> params = new HashMap<>();
        params.put("passageKindId", strKindId);
        params.put("passageName", strTitle);
        CxHttpHandler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                // The article HTML is read from data.DATA_CONTENT; when success is false nothing
                // is loaded and the WebView stays empty.
                JSONObject o = JSONObject.parseObject(result);
                if (o.getBoolean("success")) {
                    JSONObject data = o.getJSONObject("data");//存放着数据信息
                    System.out.println(data);
                    // Using Params.dns as the base URL lets relative links and images inside the
                    // article resolve against the same server the request went to.
                    wbContent.loadDataWithBaseURL(Params.dns, data.getString("DATA_CONTENT"), "text/html", "utf-8", null);//将HTML格式的文件显示出来
                }
            }

            // A failed request is ignored and leaves the WebView blank.
            @Override
            public void onMyFailure() {
            }
        };
        cxHttpTool.clientPost(url, params, handler, true, false);
    }
}
