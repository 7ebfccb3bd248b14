/*
 * Edits the user's nickname and real name, which must both be non-empty before they are posted to
 * personInfoUpdatePersonData.do. On a successful reply, the response's data object replaces the
 * cached personInfo JSON in run_param. The screen then returns reply_for_change_person_detail, so
 * PersonCenterInfo reloads its labels from that cache. A failed request or negative reply only
 * shows a toast and keeps the screen open.
 */
package com.cx.love_faith.chejiang.personCenter.info;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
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
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.HashMap;
import java.util.Map;

public class PersonCenterInfoDetail extends CxCommonActivity {
    private CxCommonActivity activity;

    private CxHttpTool cxHttpTool;

    private EditText etNickName;
    private EditText etRealName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_info_detail);

        activity = this;

        cxHttpTool = new CxHttpTool(activity);

        findViewById(R.id.btnBackToIndex)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        etNickName = (EditText) findViewById(R.id.personCenterInfoDetailNickName);
        etRealName = (EditText) findViewById(R.id.personCenterInfoDetailRealName);

        findViewById(R.id.personCenterInfoDetailSubmit)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String strNickName = String.valueOf(etNickName.getText());
                        // Fields are checked in order, so only the first empty one is reported and
                        // no request is sent.
                        if(strNickName.equals(""))
                        {
                            Toast.makeText(activity,"请输入昵称！",Toast.LENGTH_SHORT).show();
                        }else{
                            String strRealName = String.valueOf(etRealName.getText());
                            if(strRealName.equals("")){
                                Toast.makeText(activity,"请输入真实名称！",Toast.LENGTH_SHORT).show();
                            }else{
                                String url = Params.dns + "personInfoUpdatePersonData.do";
                                Map<String,String> params = new HashMap<>();

                                params.put("nickName",strNickName);
                                params.put("realName",strRealName);
                                params.put("method","personInfoManager");
                                params.put("deptrole",cxHttpTool.readDeptRole(activity));

                                CxHttpHandler httpHandler = new CxHttpHandler(activity) {
                                    @Override
                                    public void onMySuccess(String result) {
                                        JSONObject o = JSONObject.parseObject(result);

                                        // Unlike the phone-binding reply, success here is read
                                        // from the top level of the response.
                                        if(o.getBoolean("success")){
                                            Toast.makeText(activity,"修改个人信息成功！",Toast.LENGTH_SHORT).show();

                                            // The whole data object overwrites the cached value
                                            // rather than being merged into it. It therefore has
                                            // to carry every key the profile screen reads, such as
                                            // BASE_NICENAME, BASE_PHONE and BASE_HEAD_PHOTO.
                                            JSONObject personO = o.getJSONObject("data");

                                            DB_Tool db_tool = new DB_Tool(activity);

                                            SQLiteDatabase dbWrite = db_tool.getWritableDatabase();

                                            ContentValues cv = new ContentValues();
                                            cv.put("value",personO.toJSONString());
                                            dbWrite.update("run_param",cv,"name=?",new String[]{"personInfo"});

                                            dbWrite.close();
                                            db_tool.close();

                                            // setResult must come before finish, so that the
                                            // caller's onActivityResult receives this code and
                                            // refreshes.
                                            setResult(ReqAndResParam.reply_for_change_person_detail);
                                            finish();
                                        }else{
                                            Toast.makeText(activity,"修改个人信息失败！",Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onMyFailure() {
                                        Toast.makeText(activity,"修改个人信息失败！",Toast.LENGTH_SHORT).show();
                                    }
                                };

                                // Nothing is written locally until a successful reply arrives, so
                                // a failed request leaves the cache untouched.
                                cxHttpTool.clientPost(url, params, httpHandler,true,true);
                            }
                        }


                    }
                });
    }
}
