/*
 * Activity that loads the HTML form passed in the "orderInfo" extra into a WebView with JavaScript
 * enabled; its back button only finishes the activity.
 */
package com.cx.love_faith.chejiang.customeWidget.pay;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;

public class CxFengShowEPay extends CxCommonActivity {

    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cx_feng_show_epay);

        this.findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.webView = this.findViewById(R.id.cxFengShouEPayWb);
        this.webView.getSettings().setJavaScriptEnabled(true);

        Bundle bundle = this.getIntent().getExtras();
        // The string is loaded as given; with a null base URL the page is treated as about:blank,
        // so only absolute URLs inside it reach a server.
        String orderInfo = bundle.getString("orderInfo");
        //直接加载服务端返回的表单数据
        this.webView.loadDataWithBaseURL(null, orderInfo, "text/html", "utf-8", null);
    }
}
