/*
 * Shows one article: the "detail" extra holds a JSON string whose DATA_TITLE fills the title view
 * and whose DATA_CONTENT HTML is rendered in a WebView.
 */
package com.cx.love_faith.chejiang.news;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.tool.Params;

public class NewsContent extends AppCompatActivity {
    private TextView tvTitle;
    private WebView wvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_content);

        // The activity must be started with a "detail" string extra, as Register.checkContract
        // does; without any extras, getExtras returns null.
        String str = getIntent().getExtras().getString("detail");
        JSONObject passO = JSONObject.parseObject(str);
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsContent.this.finish();
            }
        });

        tvTitle = (TextView) findViewById(R.id.newsContentTitle);
        tvTitle.setText(passO.getString("DATA_TITLE"));
        wvContent = (WebView) findViewById(R.id.newsContent);
        // Params.dns is the base URL, so relative links and image paths in the HTML resolve
        // against the server; the null history URL leaves the WebView default in place.
        wvContent.loadDataWithBaseURL(
                Params.dns,
                passO.getString("DATA_CONTENT"),
                "text/html",
                "utf-8",
                null);
    }
}
