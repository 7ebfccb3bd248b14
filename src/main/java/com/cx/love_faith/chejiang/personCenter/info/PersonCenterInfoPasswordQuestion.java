/*
 * Lets the user view and change two password-protection questions. On create, initData reads the
 * personInfo JSON kept in the local run_param table and fills each field from
 * BASE_PASSWORD_QUESTION1 and BASE_PASSWORD_QUESTION2 when the key is present. Submitting checks
 * both fields, then posts them to personInfoPasswordQuestion.do. Only when the reply carries the
 * exact success message does updateData write the new questions back into the same JSON row and
 * close the screen. strQuest1 and strQuest2 carry the values from the form to the request and then
 * to the local write.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.DBTool.DB_Tool;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;

import java.util.HashMap;
import java.util.Map;

public class PersonCenterInfoPasswordQuestion extends CxCommonActivity {
    private CxCommonActivity activity;

    /**
     * Hold the last loaded or submitted question text. updateData writes these fields, so
     * submitChange must set them before the reply arrives.
     */
    private String strQuest1 = "";
    private EditText etQuest1;

    private String strQuest2 = "";
    private EditText etQuest2;

    private CxHttpTool cxHttpTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_info_password_question);

        activity = this;
        cxHttpTool = new CxHttpTool(activity);

        //返回
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        //初始化数据
        etQuest1 = findViewById(R.id.personCenterInfoPasswordQuestionQuest1);
        etQuest2 = findViewById(R.id.personCenterInfoPasswordQuestionQuest2);
        // Both fields must be bound before initData runs, because it writes the loaded text into
        // them.
        initData();

        //提交
        findViewById(R.id.personCenterInfoPasswordQuestionSubmit).setOnClickListener(new View.OnClickListener() {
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
        // Assumes a run_param row named personInfo exists and that its value column holds the
        // person's JSON; only the first matching row is read.
        String strWhere = "name = 'personInfo'";
        Cursor cursor = dbRead.query("run_param", null, strWhere, null, null, null, null);
        cursor.moveToNext();
        String strPersonInfo = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();
        dbRead.close();
        db_tool.close();

        JSONObject personO = JSONObject.parseObject(strPersonInfo);
        // A missing key leaves both the field and the matching str field at their defaults, so an
        // unset question shows as blank.
        if (personO.get("BASE_PASSWORD_QUESTION1") != null){
            strQuest1 = personO.getString("BASE_PASSWORD_QUESTION1");
            etQuest1.setText(strQuest1);
        }
        if (personO.get("BASE_PASSWORD_QUESTION2") != null){
            strQuest2 = personO.getString("BASE_PASSWORD_QUESTION2");
            etQuest2.setText(strQuest2);
        }
    }

    /**
     * 更新本地数据
     */
    private void updateData(){
        DB_Tool db_tool = new DB_Tool(activity);
        SQLiteDatabase dbRead = db_tool.getReadableDatabase();
        SQLiteDatabase dbWrite = db_tool.getWritableDatabase();
        String strWhere = "name = 'personInfo'";
        Cursor cursor = dbRead.query("run_param", null, strWhere, null, null, null, null);
        cursor.moveToNext();
        String strPersonInfo = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();
        // Read-modify-write: the whole JSON is parsed and only the two question keys are replaced,
        // so the other personInfo keys are written back unchanged.
        JSONObject personO = JSONObject.parseObject(strPersonInfo);
        personO.put("BASE_PASSWORD_QUESTION1", strQuest1);
        personO.put("BASE_PASSWORD_QUESTION2", strQuest2);
        ContentValues cv = new ContentValues();
        cv.put("value", personO.toJSONString());
        dbWrite.update("run_param", cv, "name=?", new String[]{"personInfo"});
        dbWrite.close();
        dbRead.close();
        db_tool.close();
    }

    /**
     * 提交更改
     */
    private void submitChange(){
        strQuest1 = String.valueOf(etQuest1.getText());
        // Checks run in order and stop at the first empty field, so each click shows at most one
        // toast.
        if (strQuest1.equals("")){
            Toast.makeText(activity, "请输入第一个密保问题！", Toast.LENGTH_SHORT).show();
        }else{
            strQuest2 = String.valueOf(etQuest2.getText());
            if (strQuest2.equals("")){
                Toast.makeText(activity, "请输入第二个密保问题！", Toast.LENGTH_SHORT).show();
            }else{
                String url = Params.dns+"personInfoPasswordQuestion.do";

                Map<String,String> params = new HashMap<>();
                params.put("first",strQuest1);
                params.put("second",strQuest2);
                params.put("method","personInfoManager");
                params.put("deptrole", cxHttpTool.readDeptRole(activity));

                Handler handler = new CxHttpHandler(activity) {
                    @Override
                    public void onMySuccess(String result) {

                    }

                    @Override
                    public void onMyFailure() {

                    }
                };

                handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        activity.progressDialog.dismiss(); // shown by clientPost; a plain Handler has to close it
                        Bundle bundle = msg.getData();
                        boolean success = bundle.getBoolean("success");
                        if (success){
                            String result = bundle.getString("data");
                            JSONObject o = JSONObject.parseObject(result);
                            // The reply is nested: the transport result holds a data object, and
                            // its msg field is both the status text and the success signal.
                            JSONObject data = o.getJSONObject("data");
                            String strMsg = data.getString("msg");

                            // Success is detected by comparing msg with the exact success
                            // sentence. Any other text leaves the local copy untouched and the
                            // screen open, and the message is toasted either way.
                            if (strMsg.equals("恭喜您，密码保护问题设置成功")){
                                updateData();
                                activity.finish();
                            }

                            Toast.makeText(activity, strMsg, Toast.LENGTH_SHORT).show();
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
