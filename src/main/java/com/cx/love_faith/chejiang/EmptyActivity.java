package com.cx.love_faith.chejiang;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;

/**
 * Placeholder page for services that are not open yet. Shows the "title" extra with a back
 * button.
 */
public class EmptyActivity extends CxCommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        //按钮返回
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String strTitle = getIntent().getExtras().getString("title");
        ((TextView) findViewById(R.id.emptyActivityTitle)).setText(strTitle);
    }
}
