/*
 * Lets the user set a new password after requesting a verification code for the phone number
 * stored locally. initData shows BASE_PHONE from the personInfo JSON in run_param, and if
 * PhoneTool reports a countdown already running, it resumes that countdown. sendCode calls
 * PhoneTool.startMission, starts a one-second Timer and posts to personInfoSetPasswordCode.do. The
 * Timer thread only sends empty messages; the field handler on the main thread lowers time,
 * updates the button text and re-enables the button at zero. submitChange checks the form, posts
 * it to personInfoSetPassword.do and closes the screen when the reply's data.success is true.
 */
package com.cx.love_faith.chejiang.personCenter.info;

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
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.PhoneTool;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PersonCenterInfoResetPassword extends CxCommonActivity {
    private CxCommonActivity activity;

    private TextView tvPhone;
    private TextView tvSendCode;
    private EditText etPassword;
    private EditText etPasswordAgain;
    private EditText etCode;

    private CxHttpTool cxHttpTool;

    private String strPhone;
    /**
     * Seconds left on the resend countdown. The handler lowers it to 0 and then resets it to
     * PhoneTool.lastTime.
     */
    private int time;
    //定义定时器
    private Timer timer = null;
    /**
     * Created on the main thread, so each tick from the Timer thread is handled where views may be
     * updated. Example with time 3: the ticks show 3s, 2s and 1s, and the fourth tick, at 0,
     * restores the label, cancels the timer and re-enables the button.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (time == 0){
                tvSendCode.setText("获取验证码");
                time = PhoneTool.lastTime;
                // Both places that start ticking assign timer before scheduling, so it is set
                // whenever a tick arrives.
                timer.cancel();
                tvSendCode.setClickable(true);
            }else{
                String showStr = time+"s后重发";
                tvSendCode.setText(showStr);
                time--;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_info_reset_password);

        activity = this;
        cxHttpTool = new CxHttpTool(activity);

        //返回
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        //初始化
        tvPhone = findViewById(R.id.personCenterInfoResetPasswordPhone);
        tvSendCode = findViewById(R.id.personCenterInfoResetPasswordGetCode);
        etPassword = findViewById(R.id.personCenterInfoResetPasswordNewPassword);
        etPasswordAgain = findViewById(R.id.personCenterInfoResetPasswordNewPasswordAgain);
        etCode = findViewById(R.id.personCenterInfoResetPasswordCode);
        // The views must be bound before initData runs, because it writes the phone number and may
        // lock the send button.
        initData();

        //获取验证码
        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });

        //提交修改
        findViewById(R.id.personCenterInfoDetailSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChange();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData(){
        DB_Tool db_tool = new DB_Tool(activity);
        SQLiteDatabase dbRead = db_tool.getReadableDatabase();
        String strWhere = "name = 'personInfo'";
        Cursor cursor = dbRead.query("run_param", null, strWhere, null, null, null, null);
        cursor.moveToNext();
        String strPersonInfo = cursor.getString(cursor.getColumnIndex("value"));
        dbRead.close();
        db_tool.close();
        JSONObject personO = JSONObject.parseObject(strPersonInfo);

        strPhone = personO.getString("BASE_PHONE");
        tvPhone.setText(strPhone);

        // When PhoneTool.time differs from PhoneTool.lastTime, the button stays locked and the
        // local count resumes from PhoneTool.time instead of the full length.
        if (PhoneTool.time != PhoneTool.lastTime){
            tvSendCode.setClickable(false);
            time = PhoneTool.time;
            String showStr = time+"s后重发";
            tvSendCode.setText(showStr);
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    handler.sendMessage(message);
                }
            };
            timer = new Timer();
            // With a delay of 0 and a period of 1000 ms, the first tick arrives at once and then
            // one arrives each second, so the label changes immediately.
            timer.schedule(timerTask,0,1000);
        }
    }

    /**
     * 发送验证码
     */
    private void sendCode(){
        //发送验证码
        tvSendCode.setClickable(false);
        // The button is made unclickable first, so further taps cannot start another countdown
        // while this one runs.
        PhoneTool.startMission();
        time = PhoneTool.lastTime;

        //定时器
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                // This is the handler field, not the local handler declared below, which is not
                // yet in scope here. Countdown ticks and the request reply therefore go to
                // different handlers.
                handler.sendMessage(message);
            }
        };
        timer = new Timer();
        timer.schedule(timerTask,0,1000);

        String url = Params.dns+"personInfoSetPasswordCode.do";

        Map<String,String> params = new HashMap<>();
        params.put("method","personInfoManager");
        params.put("deptrole", cxHttpTool.readDeptRole(activity));

        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                activity.progressDialog.dismiss(); // shown by clientPost; a plain Handler has to close it
                Bundle bundle = msg.getData();
                boolean success = bundle.getBoolean("success");
                if (success){
                    String result = bundle.getString("data");
                    // On success the reply is only printed. The countdown keeps running whatever
                    // the outcome.
                    System.out.println(result);
                }else{
                    Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
                }
            }
        };

        cxHttpTool.clientPost(url, params, handler, true, true);
    }

    /**
     * 提交更改
     */
    private void submitChange(){
        // Order of checks: new password, repeated password, whether they match, then the code. The
        // first failure shows a toast and stops.
        String strPassword = String.valueOf(etPassword.getText());
        if (strPassword.equals("")){
            Toast.makeText(activity, "请输入新密码！", Toast.LENGTH_SHORT).show();
        }else{
            String strPasswordAgain = String.valueOf(etPasswordAgain.getText());
            if (strPasswordAgain.equals("")){
                Toast.makeText(activity, "请再次输入新密码！", Toast.LENGTH_SHORT).show();
            }else{
                if (!strPassword.equals(strPasswordAgain)){
                    Toast.makeText(activity, "两次输入密码不一致！", Toast.LENGTH_SHORT).show();
                }else{
                    String strCode = String.valueOf(etCode.getText());
                    if (strCode.equals("")){
                        Toast.makeText(activity, "请输入验证码！", Toast.LENGTH_SHORT).show();
                    }else{
                        String url = Params.dns+"personInfoSetPassword.do";

                        Map<String,String> params = new HashMap<>();
                        params.put("one", strPassword);
                        // Both entries are sent, although the check above has already found them
                        // equal.
                        params.put("two", strPasswordAgain);
                        params.put("code", strCode);
                        params.put("method", "personInfoManager");
                        params.put("deptrole", cxHttpTool.readDeptRole(activity));

                        Handler handler = new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                activity.progressDialog.dismiss(); // shown by clientPost; a plain Handler has to close it
                                Bundle bundle = msg.getData();
                                boolean success = bundle.getBoolean("success");
                                if (success){
                                    String result = bundle.getString("data");

                                    JSONObject o = JSONObject.parseObject(result);
                                    JSONObject data = o.getJSONObject("data");
                                    // The server message is shown either way; only data.success
                                    // decides whether the screen closes.
                                    Toast.makeText(activity, data.getString("msg"), Toast.LENGTH_SHORT).show();

                                    if (data.getBoolean("success")){
                                        activity.finish();
                                    }

                                }else{
                                    Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        };

                        cxHttpTool.clientPost(url, params, handler, true, true);
                    }
                }
            }
        }
    }
}
