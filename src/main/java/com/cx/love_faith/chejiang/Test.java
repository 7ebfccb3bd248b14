/*
 * Shows the nickname, phone and head photo from the personInfo JSON stored in run_param. It also
 * renders a square QR code of a JSON payload holding key, phone and the push token from Params.
 * The QR side is derived from the screen size that MainActivity stored in Params. The code is
 * drawn only after Glide delivers the head photo as a bitmap to use as the logo; if that load
 * fails, the default_image drawable is used instead.
 */
package com.cx.love_faith.chejiang;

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
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.DBTool.DB_Tool;
import com.cx.love_faith.chejiang.tool.DIPAndPXTool;
import com.cx.love_faith.chejiang.tool.GlideTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.google.zxing.WriterException;
import com.yzq.zxinglibrary.encode.CodeCreator;

public class Test extends CxCommonActivity {

    private CxCommonActivity activity;
    private ImageView ivHeadPhoto;
    private TextView tvNickName,tvPhone;
    private ImageView ivCode;
    private GlideTool glideTool;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        activity=this;
        glideTool =new GlideTool(activity);

        ivHeadPhoto = (ImageView) findViewById(R.id.personCenterCouponMyCodeHeadPhoto);
        tvNickName = (TextView) findViewById(R.id.personCenterCouponMyCodeNickName);
        tvPhone = (TextView) findViewById(R.id.personCenterCouponMyCodePhone);
        ivCode = (ImageView) findViewById(R.id.personCenterCouponMyCodeImageCode);


        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }


    private void initData(){
        //读取用户信息，生成二维码
        DB_Tool db_tool = new DB_Tool(activity);
        SQLiteDatabase dbRead = db_tool.getReadableDatabase();
        String strWhere="name = 'personInfo'";
        Cursor cursor = dbRead.query("run_param",null,strWhere,null,null,null,null);
        // Only the first matching row is read, so the query is expected to return one personInfo
        // row.
        cursor.moveToNext();
        String strPersonInfo = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();

        dbRead.close();
        db_tool.close();

        JSONObject personO = JSONObject.parseObject(strPersonInfo);
        tvNickName.setText(personO.getString("BASE_NICENAME"));
        tvPhone.setText(personO.getString("BASE_PHONE"));
        glideTool.loadUrlImage(personO.getString("BASE_HEAD_PHOTO"),ivHeadPhoto);

        //生成二维码
        JSONObject infoO = new JSONObject();
        infoO.put("key",personO.getString("key"));
        infoO.put("phone",personO.getString("BASE_PHONE"));
        infoO.put("xingeToken", Params.xingeToken);

        // Example, with 60, 50 and 120 dp converting to 180, 150 and 360 px on a 1080×1920 screen:
        // width is 900. Height is 1770/7, which integer division makes 252, then ×5 gives 1260,
        // and −360 gives 900. size is therefore 900.
        int width = Params.wmWidth- DIPAndPXTool.dip2px(getApplicationContext(),60);
        int height = (Params.wmHeight-DIPAndPXTool.dip2px(getApplicationContext(),50))/7*5-DIPAndPXTool.dip2px(getApplicationContext(),120);
        // Taking the smaller value keeps the square within both limits. The variable is final so
        // the anonymous target can capture it.
        final int size = Math.min(width,height);

        // These are LinearLayout parameters, so ivCode's parent is expected to be a LinearLayout.
        // The view becomes size×size, centred, with a 10 dp top margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size,size);
        params.setMargins(0,DIPAndPXTool.dip2px(getApplicationContext(),10),0,0);
        params.gravity= Gravity.CENTER;
        ivCode.setLayoutParams(params);

        // The payload is serialized once here and shared by both Glide callbacks.
        final String contentEtString = infoO.toString();
        SimpleTarget simpleTarget = new SimpleTarget<Bitmap>(){


            @Override
            public void onResourceReady(Bitmap logo, GlideAnimation animation) {

                try {
                    // The QR bitmap is made at exactly the ImageView's size, so it fills the view.
                    Bitmap bitmap = CodeCreator.createQRCode(contentEtString,size,size,logo);
                    ivCode.setImageBitmap(bitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // When the head photo cannot be loaded, the bundled default image becomes the
                // logo, so a QR code is still produced.
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.default_image);
                try {
                    Bitmap bitmap2 = CodeCreator.createQRCode(contentEtString,size,size,logo);
                    ivCode.setImageBitmap(bitmap2);
                } catch (WriterException ex) {
                    ex.printStackTrace();
                }
            }
        };

        // This second load of the same head-photo URL goes to simpleTarget as a Bitmap, and only
        // its callbacks draw the QR code.
        Glide.with(getApplicationContext()).load(personO.getString("BASE_HEAD_PHOTO")).asBitmap().into(simpleTarget);
    }

}
