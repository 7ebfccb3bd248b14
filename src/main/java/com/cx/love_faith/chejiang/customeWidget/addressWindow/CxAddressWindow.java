/*
 * Builds an AlertDialog with three linked spinners (province, city, area) and a detailed-address
 * field, filled from three server endpoints. initWindow requests provinces once. Choosing a
 * province calls readCity, whose success fills the cities and then at once requests areas for the
 * first city. Choosing a city calls readArea. Each spinner shows a name list built in step with a
 * JSONArray of records, so a selected position maps back to that record's "key". On submit, the
 * chosen names and the typed address go as a JSON string in a Message to the caller's Handler.
 * initWindow must run before showWindow.
 */
package com.cx.love_faith.chejiang.customeWidget.addressWindow;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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

public class CxAddressWindow {

    private CxCommonActivity activity;
    /**
     * Caller's handler. It gets one Message per successful submit, with the JSON string under the
     * bundle key "result".
     */
    private Handler handler;

    private CxHttpTool cxHttpTool;

    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    private Spinner proSpinner;
    private ArrayAdapter<String> proAdapter;
    /**
     * Raw records from the last province response. Entry i matches proList entry i, because both
     * are filled in the same loop.
     */
    private JSONArray proArray;
    /**
     * The adapter keeps this same list object, so the read methods clear and refill it in place
     * and then notify the adapter instead of replacing it.
     */
    private List<String> proList = new ArrayList<>();

    private Spinner citySpinner;
    private ArrayAdapter<String> cityAdapter;
    private JSONArray cityArray;
    private List<String> cityList = new ArrayList<>();

    private Spinner areaSpinner;
    private ArrayAdapter<String> areaAdapter;
    private JSONArray areaArray;
    private List<String> areaList = new ArrayList<>();

    private EditText etAddress;

    public CxAddressWindow(CxCommonActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        this.cxHttpTool = new CxHttpTool(activity);
    }

    /**
     * Each call inflates a new view, creates a new dialog, and requests provinces again, reusing
     * the same name lists. showWindow depends on the dialog created here.
     */
    public void initWindow() {
        builder = new AlertDialog.Builder(activity);
        View addressWindow = activity.getLayoutInflater().inflate(R.layout.cx_address_window, null);

        proSpinner = (Spinner) addressWindow.findViewById(R.id.cxAddressWindowPro);
        proAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, proList);
        proAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        proSpinner.setAdapter(proAdapter);

        citySpinner = (Spinner) addressWindow.findViewById(R.id.cxAddressWindowCity);
        cityAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, cityList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        citySpinner.setAdapter(cityAdapter);

        areaSpinner = (Spinner) addressWindow.findViewById(R.id.cxAddressWindowArea);
        areaAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, areaList);
        areaAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        areaSpinner.setAdapter(areaAdapter);

        etAddress = (EditText) addressWindow.findViewById(R.id.cxAddressWindowAddress);

        builder.setView(addressWindow);
        builder.setTitle("请填写详细地址");

        dialog = builder.create();

        readPro();

        proSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Example: picking the third province reads proArray entry 2 and sends its "key"
                // as provinceId. The city list then reloads, followed by the areas of its first
                // city.
                String strProId = proArray.getJSONObject(position).getString("key");
                readCity(strProId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Same position-to-record lookup, against cityArray. The area list reloads for the
                // chosen city.
                String strCityId = cityArray.getJSONObject(position).getString("key");
                readArea(strCityId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        addressWindow.findViewById(R.id.cxAddressWindowCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog; the handler gets no message.
                dialog.dismiss();
            }
        });

        addressWindow.findViewById(R.id.cxAddressWindowSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to send while a list is still empty (loading, failed, or a city without
                // areas).
                if (proSpinner.getSelectedItem() == null || citySpinner.getSelectedItem() == null || areaSpinner.getSelectedItem() == null) {
                    return;
                }
                String strAddress = etAddress.getText().toString();
                // Then only the detailed address is checked. The spinner choices are taken as
                // they stand.
                if(strAddress.equals("")) {
                    // The dialog stays open, so the user can type the address and submit again.
                    Toast.makeText(activity, "请输入详细地址！", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    // Holds proName, cityName and areaName, which are the names shown in the
                    // spinners rather than their keys, plus the typed address.
                    JSONObject result = new JSONObject();
                    result.put("proName", proSpinner.getSelectedItem().toString());
                    result.put("cityName", citySpinner.getSelectedItem().toString());
                    result.put("areaName", areaSpinner.getSelectedItem().toString());
                    result.put("address", strAddress);
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result.toString());
                    msg.setData(bundle);
                    // The Message sets no what code; the receiver reads the bundle's "result"
                    // string.
                    handler.sendMessage(msg);
                }
            }
        });
    }

    public void showWindow() {
        dialog.show();
    }

    /**
     * 获取省份信息
     */
    private void readPro() {
        // Sends no parameters. The response is parsed as a JSON array of records, each read for
        // "key" and "DATA_NAME".
        String url = Params.dns + "toolLocationProvince.do";
        Map<String, String> params = new HashMap<>();

        Handler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                proArray = JSONArray.parseArray(result);
                // Clearing first stops a repeated initWindow from appending a second copy of the
                // provinces.
                proList.clear();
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
        // provinceId carries the selected province's "key".
        params.put("provinceId", strProId);

        Handler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                cityArray = JSONArray.parseArray(result);
                cityList.clear();
                for(int i = 0; i < cityArray.size(); i++) {
                    JSONObject cityO = cityArray.getJSONObject(i);
                    cityList.add(cityO.getString("DATA_NAME"));
                }
                cityAdapter.notifyDataSetChanged();

                // Requests areas for the first city straight away, so the area spinner matches the
                // city shown at position 0 without waiting for a city choice.
                String strCityId = cityArray.getJSONObject(0).getString("key");
                readArea(strCityId);
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求地理位置故障！", Toast.LENGTH_SHORT).show();
            }
        };

        cxHttpTool.clientPost(url, params, handler, false, false);
    }

    /**
     * 获取区县信息
     */
    private void readArea(String strCityId) {
        String url = Params.dns + "toolLocationArea.do";
        Map<String, String> params = new HashMap<>();
        params.put("cityId", strCityId);

        Handler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                // Replaces the area records. Until this arrives, the area spinner still lists the
                // previous city's areas, because areaList is cleared only here.
                areaArray = JSONArray.parseArray(result);
                areaList.clear();
                for(int i = 0; i < areaArray.size(); i++) {
                    JSONObject areaO = areaArray.getJSONObject(i);
                    areaList.add(areaO.getString("DATA_NAME"));
                }
                areaAdapter.notifyDataSetChanged();
            }

            @Override
            public void onMyFailure() {
                // On failure the lists keep their previous contents, and the toast is the only
                // sign of the error.
                Toast.makeText(activity, "请求地理位置故障！", Toast.LENGTH_SHORT).show();
            }
        };

        cxHttpTool.clientPost(url, params, handler, false, false);
    }
}
