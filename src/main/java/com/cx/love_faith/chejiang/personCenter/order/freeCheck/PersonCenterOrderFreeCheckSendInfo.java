/*
 * Takes one order handed in as JSON, lets the user enter a courier company, a tracking number and
 * a send date, and posts them to the server with the order key. onCreate parses the "detail" extra
 * and binds the views, then calls initData to read and show the key. It also wires a date picker
 * that stores the chosen date in strDate. The submit button runs sendSubmit, which checks the
 * three inputs in turn before posting. A reply flagged as success sets result code 1 and closes
 * the screen.
 */
package com.cx.love_faith.chejiang.personCenter.order.freeCheck;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.customeWidget.datePicker.CxDatePickerWindow;
import com.cx.love_faith.chejiang.customeWidget.datePicker.DatePickerClickEvent;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PersonCenterOrderFreeCheckSendInfo extends CxCommonActivity {
    /**
     * Holds this screen so the anonymous listeners and handlers below can use it as the Context,
     * since inside them `this` means the listener.
     */
    private CxCommonActivity activity;

    //工具类
    private CxHttpTool cxHttpTool;

    //控件
    private TextView tvKey;
    private EditText etSendCompany;
    private EditText etSendNum;
    private TextView tvSendDate;

    //订单基础信息
    private JSONObject orderO;
    /**
     * Filled by initData from the order's "key" and sent as the "key" parameter, so initData must
     * run before any submit; onCreate calls it before the submit button is wired.
     */
    private String strKey;

    //时间选择
    private CxDatePickerWindow datePickerWindow;
    /**
     * An empty string means no date has been picked yet: the picker is then not preset, and
     * sendSubmit refuses to post. Only the picker's positive button changes it.
     */
    private String strDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_order_free_check_send_info);

        activity = this;
        cxHttpTool = new CxHttpTool(activity);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // Expects a "detail" extra holding a JSON object string that has a "key" field, which
        // initData reads.
        orderO = JSONObject.parseObject(b.getString("detail"));

        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //控件定义
        tvKey = (TextView) findViewById(R.id.personCenterOrderFreeCheckSendInfoKey);
        etSendCompany = (EditText) findViewById(R.id.personCenterOrderFreeCheckSendInfoSendCompany);
        etSendNum = (EditText) findViewById(R.id.personCenterOrderFreeCheckSendInfoSendNum);
        tvSendDate = (TextView) findViewById(R.id.personCenterOrderFreeCheckSendInfoSendDate);
        // Placed after the view lookups because initData writes into tvKey.
        initData();

        //时间选择点击事件
        tvSendDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taken at click time; its milliseconds become the picker's maximum, so no date
                // later than now can be chosen.
                Calendar cal = Calendar.getInstance();

                //点击后的事件
                DatePickerClickEvent dpc = new DatePickerClickEvent() {
                    @Override
                    public void onPositiveClick() {
                        // Reads from the window stored in the field, which is the one built on
                        // this click, because each click replaces it before showing.
                        strDate = datePickerWindow.getDate();
                        tvSendDate.setText(strDate);
                        tvSendDate.setTextColor(getResources().getColor(R.color.colorLightBlue));
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                };

                //显示弹框
                datePickerWindow = new CxDatePickerWindow(activity, dpc);
                datePickerWindow.initDialog("选择日期");
                // Reopening the picker starts from the date chosen last time instead of today.
                if (!strDate.equals("")) {
                    datePickerWindow.setDate(strDate);
                }
                datePickerWindow.setMaxDate(cal.getTimeInMillis());
                datePickerWindow.showDialog();
            }
        });

        //提交快递信息的点击事件
        findViewById(R.id.personCenterOrderFreeCheckSendInfoSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSubmit();
            }
        });
    }

    //快递信息点击事件
    private void sendSubmit() {
        // Checks run in the order company, number, date, and the first empty one shows its toast
        // and stops. Only an exactly empty string is rejected, so whitespace-only input passes.
        final String strSendCompany = etSendCompany.getText().toString();
        if (strSendCompany.equals("")) {
            Toast.makeText(activity, "请输入快递公司名称！", Toast.LENGTH_SHORT).show();
        } else {
            final String strSendNum = etSendNum.getText().toString();
            if (strSendNum.equals("")) {
                Toast.makeText(activity, "请输入快递单号！", Toast.LENGTH_SHORT).show();
            } else {
                if (strDate.equals("")) {
                    Toast.makeText(activity, "请选择快递日期！", Toast.LENGTH_SHORT).show();
                } else {
                    String url = Params.dns + "phonePersonCenterSealNoCheckOrderSendInfo.do";
                    Map<String, String> params = new HashMap<>();
                    params.put("key", strKey);
                    params.put("sendCompany", strSendCompany);
                    params.put("sendNum", strSendNum);
                    params.put("sendTime", strDate);
                    params.put("method", "personInfoManager");
                    params.put("deptrole", cxHttpTool.readDeptRole(activity));
                    Handler handler = new CxHttpHandler(activity) {
                        @Override
                        public void onMySuccess(String result) {
                            // The reply must hold a "data" object with "msg" and "success"; the
                            // message is shown whether or not the save worked.
                            JSONObject data = JSONObject.parseObject(result).getJSONObject("data");
                            String strMsg = data.getString("msg");
                            Toast.makeText(activity, strMsg, Toast.LENGTH_SHORT).show();
                            if (data.getBoolean("success")) {
                                // Result code 1 tells the calling screen the save succeeded; when
                                // success is false, the screen stays open with the inputs kept.
                                setResult(1);
                                finish();
                            }
                        }

                        @Override
                        public void onMyFailure() {
                            Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
                        }
                    };
                    cxHttpTool.clientPost(url, params, handler, true, true);
                }
            }
        }
    }

    //读取从上一个界面传递过来的订单基础信息
    private void initData() {
        strKey = orderO.getString("key");
        tvKey.setText("订单号：" + strKey);
    }
}
