/*
 * Lets the user bind a new phone number. The current number comes from the cached personInfo JSON
 * in run_param, a code is requested from personInfoBindPhoneCode.do, and the number plus code are
 * submitted to personInfoBindPhone.do. Requesting a code starts a Timer that ticks once per second
 * and posts an empty Message to the handler field; that handler runs on the main thread, updates
 * the resend label and counts down to zero before re-enabling the button. The countdown is shared
 * through PhoneTool's static fields, which lets initData resume it when the screen is reopened.
 */
package com.cx.love_faith.chejiang.personCenter.info;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.DBTool.DB_Tool;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.PhoneTool;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PersonCenterInfoBindPhone extends CxCommonActivity {
    private CxCommonActivity activity;

    private CxHttpTool cxHttpTool;

    private TextView tvPhone;
    private TextView tvSendCode;

    private EditText etPhone;
    private EditText etCode;

    /**
     * Seconds left on the resend countdown; only the handler decrements it, and it is reset to
     * PhoneTool.lastTime when it reaches zero.
     */
    private int time;

    /**
     * Timer driving the countdown; sendCode or initData creates it, and the handler cancels it
     * when time reaches zero.
     */
    private Timer timer=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_info_bind_phone);

        activity = this;
        cxHttpTool = new CxHttpTool(activity);

        findViewById(R.id.btnBackToIndex)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        tvPhone = (TextView) findViewById(R.id.personCenterInfoBindPhone);
        tvSendCode = (TextView) findViewById(R.id.personCenterInfoBindPhoneGetCode);

        etPhone = (EditText) findViewById(R.id.personCenterInfoBindPhonePhoneNum);
        etCode = (EditText) findViewById(R.id.personCenterInfoBindPhoneCode);

        // Must run after the views are looked up, because it fills tvPhone and may relabel
        // tvSendCode.
        initData();

        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strPhone = String.valueOf(etPhone.getText());
                // The number is validated before any request or countdown starts, so an invalid
                // entry leaves the button clickable.
                if(PhoneTool.checkPhone(strPhone)){
                    sendCode(strPhone);
                }else{
                    Toast.makeText(activity,"请输入正确的手机号！",Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.personCenterInfoBindPhoneSubmit)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bindSubmit();
                    }
                });
    }

    private void bindSubmit() {
        // Final because the success callback captures it to write the new number into the cache.
        final String strPhone = String.valueOf(etPhone.getText());
        if(PhoneTool.checkPhone(strPhone)){
            String strCode = String.valueOf(etCode.getText());
            // Only an empty code is rejected here; whether the code matches is left to the server.
            if(strCode.equals(""))
            {
                Toast.makeText(activity,"请输入验证码！",Toast.LENGTH_SHORT).show();
            }else{
                String url = Params.dns + "personInfoBindPhone.do";
                Map<String,String> params = new HashMap<>();

                params.put("newPhone",strPhone);
                params.put("code",strCode);
                params.put("method","personInfoManager");
                params.put("deptrole",cxHttpTool.readDeptRole(activity));

                Handler handler = new CxHttpHandler(activity) {
                    @Override
                    public void onMySuccess(String result) {
                        JSONObject o = JSONObject.parseObject(result);
                        // The server's msg is shown for every parsed reply, before success is
                        // checked.
                        Toast.makeText(activity,o.getString("msg"),Toast.LENGTH_SHORT).show();
                        // Success is read from the nested data object. On success the cached
                        // personInfo JSON is read, only its BASE_PHONE is replaced, and the whole
                        // string is written back to the same row so other fields are kept. The
                        // screen then closes without setting a result.
                        if(o.getJSONObject("data").getBoolean("success")){
                            DB_Tool db_tool = new DB_Tool(activity);
                            SQLiteDatabase dbWrite = db_tool.getWritableDatabase();
                            Cursor cursor = dbWrite.query("run_param",null,"name=?",new String[]{"personInfo"},null,null,null);
                            cursor.moveToNext();
                            JSONObject personO = JSONObject.parseObject(cursor.getString(cursor.getColumnIndex("value")));
                            cursor.close();
                            personO.put("BASE_PHONE",strPhone);
                            ContentValues cv = new ContentValues();
                            cv.put("value",personO.toJSONString());
                            dbWrite.update("run_param",cv,"name=?",new String[]{"personInfo"});
                            db_tool.close();
                            finish();
                        }
                    }

                    @Override
                    public void onMyFailure() {
                        Toast.makeText(activity,"请求数据故障！",Toast.LENGTH_SHORT).show();
                    }
                };

                cxHttpTool.clientPost(url,params,handler,true,true);
            }
        }else{
            Toast.makeText(activity,"请输入正确的手机号！",Toast.LENGTH_SHORT).show();
        }
    }

    private void sendCode(String strPhone) {
        // Disabled first, so further taps cannot start another timer while this countdown runs.
        tvSendCode.setClickable(false);

        PhoneTool.startMission();
        // The countdown starts from PhoneTool.lastTime, read after PhoneTool.startMission() is
        // called.
        time = PhoneTool.lastTime;

        // Ticks the countdown handler once per second
        timer = new Timer();
        // Here the name handler resolves to the countdown field, because the local HTTP handler
        // below is declared later. Each tick only posts a message, so the label is changed on the
        // main thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                handler.sendMessage(message);
            }
        };
        // A delay of 0 fires the first tick at once, showing the full count. For example, with
        // lastTime 3 the label reads 3, 2 and 1 on the first three ticks and resets on the fourth,
        // about three seconds later.
        timer.schedule(timerTask,0,1000);

        String url = Params.dns + "personInfoBindPhoneCode.do";
        Map<String,String> params = new HashMap<>();

        params.put("newPhone",strPhone);
        params.put("method","personInfoManager");
        params.put("deptrole",cxHttpTool.readDeptRole(activity));

        // The reply only produces toasts: the server's msg when data.success is true, otherwise a
        // fixed failure text. The countdown is left running either way.
        Handler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject o = JSONObject.parseObject(result);

                if(o.getJSONObject("data").getBoolean("success")){
                    String msg = o.getString("msg");
                    Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(activity,"获取验证码失败！",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity,"获取验证码失败！",Toast.LENGTH_SHORT).show();
            }
        };

        cxHttpTool.clientPost(url,params,handler,true,true);
    }

    /**
     * Reads BASE_PHONE from the cached personInfo row, which must exist, to show the current
     * number.
     */
    private void initData() {
        DB_Tool db_tool = new DB_Tool(activity);

        SQLiteDatabase dbRead = db_tool.getReadableDatabase();
        String strWhere = "name = 'personInfo'";
        Cursor cursor = dbRead.query("run_param",null,strWhere,null,null,null,null);

        cursor.moveToNext();
        String strPersonInfo = cursor.getString(cursor.getColumnIndex("value"));

        dbRead.close();
        db_tool.close();

        JSONObject personO = JSONObject.parseObject(strPersonInfo);
        String strPhone = personO.getString("BASE_PHONE");
        tvPhone.setText(strPhone);

        // Resume a countdown still running from an earlier code request
        if(PhoneTool.time != PhoneTool.lastTime){
            tvSendCode.setClickable(false);
            // Starts from PhoneTool.time rather than lastTime, so the label picks up where the
            // shared counter stands.
            time = PhoneTool.time;

            // The label is set right away; the first tick, which fires with no delay, shows the
            // same value again and then decrements it.
            String showStr = time +"s后重发";
            tvSendCode.setText(showStr);

            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    handler.sendMessage(message);
                }
            };
            timer.schedule(timerTask,0,1000);
        }
    }

    /**
     * Created on the main thread when the activity is constructed, so its messages are handled
     * there even though the Timer posts from its own thread. Each message either shows the
     * remaining seconds and decrements time or, at zero, restores the label, resets time, cancels
     * the timer and re-enables the button.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Zero is checked before decrementing, so the last number shown is 1 and the reset
            // happens one tick later.
            if(time == 0){
                tvSendCode.setText("获取验证码");
                time = PhoneTool.lastTime;
                timer.cancel();
                tvSendCode.setClickable(true);
            }else{
                String showStr = time +"s后重发";
                tvSendCode.setText(showStr);
                time --;
            }
        }
    };
}
