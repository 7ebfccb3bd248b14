/*
 * Builds a dialog with two linked spinners, province and city, both filled from server endpoints.
 * Choosing a province reloads the city list. Submit sends the two shown names as a JSON string in
 * a Message to the caller's Handler. The hasInit flag means the view, the dialog, the listeners
 * and the province request are created on the first initWindow call only. Later calls change
 * nothing, and showWindow reuses that same dialog. Unlike the three-level window, this one has no
 * area level and no address field.
 */
package com.cx.love_faith.chejiang.customeWidget.addressWindow;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地址框
 */

public class CxAddressWindowWithoutArea{

    private CxCommonActivity activity;
    /**
     * Caller's handler. It gets one Message per submit, with the JSON under the bundle key
     * "result".
     */
    private Handler handler;

    private CxHttpTool cxHttpTool;

    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    private Spinner proSpinner;
    private ArrayAdapter<String> proAdapter;
    /**
     * Province records kept in step with proList, so a spinner position maps to that record's
     * "key".
     */
    private JSONArray proArray;
    private List<String> proList = new ArrayList<>();

    private Spinner citySpinner;
    private ArrayAdapter<String> cityAdapter;
    private JSONArray cityArray;
    private List<String> cityList = new ArrayList<>();

    /**
     * Set at the end of the first initWindow call. From then on initWindow does nothing.
     */
    private boolean hasInit = false;

    public CxAddressWindowWithoutArea(CxCommonActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        this.cxHttpTool = new CxHttpTool(activity);
    }

    public void initWindow() {
        if(!hasInit) {
            builder = new AlertDialog.Builder(activity);
            View addressWindow = activity.getLayoutInflater().inflate(R.layout.cx_address_window_without_area, null);

            proSpinner = (Spinner) addressWindow.findViewById(R.id.cxAddressWindowPro);
            proAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, proList);
            proAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            proSpinner.setAdapter(proAdapter);

            citySpinner = (Spinner) addressWindow.findViewById(R.id.cxAddressWindowCity);
            cityAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, cityList);
            cityAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            citySpinner.setAdapter(cityAdapter);

            builder.setView(addressWindow);
            builder.setTitle("选择搜索范围");

            dialog = builder.create();

            // Runs once only, since this whole block is guarded by hasInit.
            readPro();

            proSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // Example: picking the second province reads proArray entry 1 and sends its
                    // "key" as provinceId. City selection has no listener, because cities are the
                    // last level.
                    String strProId = proArray.getJSONObject(position).getString("key");
                    readCity(strProId);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            addressWindow.findViewById(R.id.cxAddressWindowCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel only closes the dialog; no message is sent.
                    dialog.dismiss();
                }
            });

            addressWindow.findViewById(R.id.cxAddressWindowSubmit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // Nothing to send while a list is still empty (loading, failed, or a
                        // province without cities).
                        if (proSpinner.getSelectedItem() == null || citySpinner.getSelectedItem() == null) {
                            return;
                        }
                        // There is no text check; submit proceeds as soon as both spinners hold a
                        // selection.
                        dialog.dismiss();
                        // Holds proName and cityName, the names shown in the spinners rather than
                        // their keys.
                        JSONObject result = new JSONObject();
                        result.put("proName", proSpinner.getSelectedItem().toString());
                        result.put("cityName", citySpinner.getSelectedItem().toString());
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("result", result.toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
            });

            hasInit = true;
        }
    }

    public void showWindow() {
        // Valid only after initWindow, which creates the dialog.
        dialog.show();
    }

    /**
     * 获取省份信息
     */
    private void readPro() {
        String url = Params.dns + "toolLocationProvince.do";
        Map<String, String> params = new HashMap<>();

        Handler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                proArray = JSONArray.parseArray(result);
                // proList is not cleared before filling. It gets no duplicates only because
                // readPro runs once, under hasInit.
                for(int i = 0; i < proArray.size(); i++) {
                    JSONObject proO = proArray.getJSONObject(i);
                    proList.add(proO.getString("DATA_NAME"));
                }
                proAdapter.notifyDataSetChanged();
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求地理位置故障！", Toast.LENGTH_SHORT).show();
            }
        };

        cxHttpTool.clientPost(url, params, handler, false, false);
    }

    /**
     * 获取城市信息
     */
    private void readCity(String strProId) {
        String url = Params.dns + "toolLocationCity.do";
        Map<String, String> params = new HashMap<>();
        params.put("provinceId", strProId);

        Handler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                cityArray = JSONArray.parseArray(result);
                // Clearing first makes a province change replace the cities rather than append to
                // them.
                cityList.clear();
                for(int i = 0; i < cityArray.size(); i++) {
                    JSONObject cityO = cityArray.getJSONObject(i);
                    cityList.add(cityO.getString("DATA_NAME"));
                }
                // No further request follows, since the city list is the last level.
                cityAdapter.notifyDataSetChanged();
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求地理位置故障！", Toast.LENGTH_SHORT).show();
            }
        };

        cxHttpTool.clientPost(url, params, handler, false, false);
    }
}
