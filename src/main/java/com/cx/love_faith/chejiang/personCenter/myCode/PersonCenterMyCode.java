/*
 * Shows the user's nickname, phone, head photo and a QR code built from the user's key and phone.
 * initData reads the stored personInfo JSON from the local run_param table and fills the text
 * views. It then sizes a square image view from the screen dimensions and loads the head photo as
 * a Bitmap. The photo becomes the QR code's center logo, and if it fails to load, default_image is
 * used instead.
 */
package com.cx.love_faith.chejiang.personCenter.myCode;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.DBTool.DB_Tool;
import com.cx.love_faith.chejiang.tool.DIPAndPXTool;
import com.cx.love_faith.chejiang.tool.GlideTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.google.zxing.WriterException;
import com.yzq.zxinglibrary.encode.CodeCreator;

public class PersonCenterMyCode extends CxCommonActivity {
    private CxCommonActivity activity;
    private TextView tvNickName, tvPhone;
    private ImageView ivHeadPhoto, ivCode;


    private GlideTool glideTool;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_coupon_my_code);
        activity = this;
        glideTool = new GlideTool(activity);

        //初始化变量
        ivHeadPhoto = (ImageView) findViewById(R.id.personCenterCouponMyCodeHeadPhoto);
        tvNickName = (TextView) findViewById(R.id.personCenterCouponMyCodeNickName);
        tvPhone = (TextView) findViewById(R.id.personCenterCouponMyCodePhone);
        ivCode = (ImageView) findViewById(R.id.personCenterCouponMyCodeImageCode);


        //初始化导航条
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs after all findViewById calls, because initData writes into those views.
        initData();
    }

    private void initData() {
        //查询数据库，获取个人信息
        DB_Tool db_tool = new DB_Tool(activity);
        SQLiteDatabase db_read = db_tool.getReadableDatabase();
        String strPersonInfo;
        // Selects the run_param row whose name is personInfo; its value column holds the person
        // JSON.
        Cursor cursor = db_read.query(
                "run_param", null, "name = 'personInfo'", null, null, null, null);
        // Only the first matching row is read; with no row, moveToNext returns false and getString
        // cannot read a value.
        cursor.moveToNext();
        strPersonInfo = cursor.getString(
                cursor.getColumnIndex("value"));
        // Cursor, database and helper are all closed before parsing, since the rest of the method
        // uses only the copied string.
        cursor.close();
        db_read.close();
        db_tool.close();

        JSONObject personO = JSONObject.parseObject(strPersonInfo);
        tvNickName.setText(personO.getString("BASE_NICENAME"));
        tvPhone.setText(personO.getString("BASE_PHONE"));
        glideTool.loadUrlImage(personO.getString("BASE_HEAD_PHOTO"), ivHeadPhoto);



        // The QR payload holds only key and phone, serialized as one JSON string.
        JSONObject infoO = new JSONObject();
        infoO.put("key", personO.getString("key"));
        infoO.put("phone", personO.getString("BASE_PHONE"));
        //生成二维码

        int maxCodeSize_x = Params.wmWidth - DIPAndPXTool.dip2px(getApplicationContext(), 60);
        int maxCodeSize_y = (Params.wmHeight - DIPAndPXTool.dip2px(getApplicationContext(), 50)) / 7 * 5 - DIPAndPXTool.dip2px(getApplicationContext(), 120);
        // The smaller bound is used for both sides, so the code stays square and fits both ways.
        int codeSize = maxCodeSize_x > maxCodeSize_y ? maxCodeSize_y : maxCodeSize_x;
        //设置二维码的宽高
        LinearLayout.LayoutParams ivCodeParams = new LinearLayout.LayoutParams(codeSize, codeSize);
        // Adds a 10dp top margin and centers the view inside its LinearLayout parent.
        ivCodeParams.setMargins(0, DIPAndPXTool.dip2px(getApplicationContext(), 10), 0, 0);
        ivCodeParams.gravity = Gravity.CENTER;
        ivCode.setLayoutParams(ivCodeParams);


        // Declared final so both anonymous callbacks can capture the payload.
        final String contentEtString = infoO.toString();
        SimpleTarget target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap logo, GlideAnimation<? super Bitmap> arg1) {
                try {
                    // Builds a codeSize by codeSize QR bitmap with the downloaded head photo drawn
                    // as its logo.
                    Bitmap bitmap = CodeCreator.createQRCode(contentEtString, codeSize, codeSize, logo);
                    ivCode.setImageBitmap(bitmap);

                } catch (WriterException e) {
                    // If encoding fails, the stack trace is printed and the code image stays
                    // empty.
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                //如果头像下载失败，则用默认头像
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.default_image);
                try {
                    Bitmap bitmap = CodeCreator.createQRCode(contentEtString, codeSize, codeSize, logo);
                    ivCode.setImageBitmap(bitmap);

                } catch (WriterException e1) {
                    e1.printStackTrace();
                }
            }
        };
        // This second load of the same URL, apart from the glideTool load into ivHeadPhoto,
        // delivers a Bitmap to the target, and exactly one of its callbacks then draws the code.
        Glide.with(getApplicationContext()).load(personO.getString("BASE_HEAD_PHOTO")).asBitmap().into(target);


    }
}
