/*
 * Shows three guide images in a CxGuide and passes it a Handler. When any message reaches that
 * Handler, the run_param row named appHasOpen is set to "true" and the activity finishes, so
 * AppStart stops sending the user here.
 */
package com.cx.love_faith.chejiang;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.customeWidget.CxGuide;
import com.cx.love_faith.chejiang.tool.DBTool.DB_Tool;

import java.util.ArrayList;
import java.util.List;

public class WelcomeGuide extends CxCommonActivity {

    private CxCommonActivity activity;
    private CxGuide guide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_guide);

        activity=this;
        guide = (CxGuide) findViewById(R.id.welcomeGuideGuide);

        List<Integer> images = new ArrayList<>();
        images.add(R.drawable.guide_image1_bg);
        images.add(R.drawable.guide_image2_bg);
        images.add(R.drawable.guide_image3_bg);
        guide.setImages(images);
        guide.setHandler(handler);
    }

    /**
     * The message content is ignored, and every message performs the same update and finish.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DB_Tool db_tool = new DB_Tool(activity);
            SQLiteDatabase dbWrite = db_tool.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("value","true");
            // update changes only an existing appHasOpen row; if no such row exists, nothing is
            // written.
            dbWrite.update("run_param",cv,"name=?",new String[]{"appHasOpen"});
            dbWrite.close();
            db_tool.close();
            // Finishing returns to AppStart, whose onStart reads the flag again and starts the
            // countdown.
            finish();
        }
    };
}
