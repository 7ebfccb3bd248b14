/*
 * Shows one coupon's name and info, plus a square QR code built from its "ccKey" value. The coupon
 * arrives as a JSON string in the "couponDetail" extra, which the adapter's use button puts there.
 * initData parses it, fills in the text, sizes the image view, and then draws the code at exactly
 * that size.
 */
package com.cx.love_faith.chejiang.personCenter.coupon;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.tool.DIPAndPXTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.google.zxing.WriterException;
import com.yzq.zxinglibrary.encode.CodeCreator;

public class PersonCenterCouponUse extends AppCompatActivity {

    private TextView tvCouponName;
    private TextView tvCouponInfo;
    private ImageView ivCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_coupon_use);

        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvCouponName=(TextView)findViewById(R.id.personCenterCouponUseCouponName);
        tvCouponInfo=(TextView)findViewById(R.id.personCenterCouponUseCouponInfo);
        ivCode=(ImageView)findViewById(R.id.personCenterCouponUseCouponImageCode);

        initData();
    }

    private void initData() {
        // Expects the intent to carry "couponDetail" holding one coupon JSON object.
        String couponDetail=getIntent().getExtras().getString("couponDetail");
        JSONObject couponO=JSONObject.parseObject(couponDetail);
        System.out.println(couponO);
        tvCouponName.setText("名称:"+couponO.getString("DATA_NAME"));
        tvCouponInfo.setText("简介:"+couponO.getString("DATA_INFO"));

        String ccKey=couponO.getString("ccKey");

        // Width is Params.wmWidth minus 60dp. Height subtracts 50dp from Params.wmHeight, keeps
        // 5/7 of the result using integer division, then subtracts 120dp. If wmHeight is 1920 and
        // dip2px returns 150 and 360, then 1770/7 = 252, times 5 is 1260, minus 360 gives 900.
        int width=Params.wmWidth-DIPAndPXTool.dip2px(getApplicationContext(),60);
        int height=(Params.wmHeight-DIPAndPXTool.dip2px(getApplicationContext(),50))/7*5-DIPAndPXTool.dip2px(getApplicationContext(),120);
        // Taking the smaller side keeps the square code inside both limits.
        int size=Math.min(width,height);
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(size,size);
        params.setMargins(0,DIPAndPXTool.dip2px(getApplicationContext(),10),0,0);
        params.gravity= Gravity.CENTER;
        ivCode.setLayoutParams(params);

        try {
            // The bitmap is made the same size as the view so it is not scaled. If encoding throws
            // WriterException, only the stack trace is printed and the image view stays empty.
            Bitmap bitmap=CodeCreator.createQRCode(ccKey,size,size,null);
            ivCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
