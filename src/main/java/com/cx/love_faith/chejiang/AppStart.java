/*
 * Acts as a splash screen that reads the run_param row named appHasOpen to pick the next screen.
 * When the value is "false" it opens WelcomeGuide. Otherwise it shows the start image and runs a
 * countdown on a Timer, and the Timer's ticks are handed to a Handler so the finish and the
 * MainActivity launch run on the main thread. onStop cancels the Timer.
 */
package com.cx.love_faith.chejiang;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.DBTool.DB_Tool;
import com.cx.love_faith.chejiang.tool.GlideTool;

import java.util.Timer;
import java.util.TimerTask;

public class AppStart extends CxCommonActivity {

    private Timer timer;
    /**
     * Ticks left before leaving. Ticks start at once and come every second, so the ticks at 0, 1
     * and 2 s bring 3 down to 0, and the fourth tick at 3 s navigates.
     */
    private int lastTime=3;
    /**
     * Built while the activity is constructed on the main thread, so messages sent from the Timer
     * thread are handled on that thread.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (lastTime==0){
                timer.cancel();
                finish();
                Intent intent = new Intent(activity,MainActivity.class);
                startActivity(intent);
            }else{
                lastTime--;
            }
        }
    };


    private CxCommonActivity activity;
    private ImageView iv;
    private GlideTool glideTool;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        setContentView(R.layout.activity_app_start);
        iv = (ImageView) findViewById(R.id.appStartImage);
        glideTool = new GlideTool(activity);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DB_Tool db_tool = new DB_Tool(activity);
        SQLiteDatabase dbRead = db_tool.getReadableDatabase();
        String strWhere="name = 'appHasOpen'";
        Cursor cursor = dbRead.query("run_param",null,strWhere,null,null,null,null);
        cursor.moveToNext();
        String appHasOpen = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();
        dbRead.close();
        db_tool.close();
        // On the guide branch this activity is not finished. Once WelcomeGuide stores "true" and
        // closes, onStart runs again and takes the countdown branch.
        if (appHasOpen.equals("false")){
            Intent intent = new Intent(activity,WelcomeGuide.class);
            startActivity(intent);
        }else{
            glideTool.loadLocalImage(R.drawable.app_start,iv);
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    mhandler.sendMessage(message);
                }
            };
            //每秒倒计时一次
            timer.schedule(timerTask,0,1000);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        try{
            // The timer is still null when the guide branch ran, because it is created only in the
            // countdown branch.
            if (timer!=null){
                timer.cancel();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
