/*
 * Searches stations by name within a province and city. The scope defaults to LocationParam's
 * current names and can be changed through an address popup. That popup reports each choice
 * through handler as JSON with proName and cityName. These choices only change this screen's scope
 * and never write to LocationParam. The keyboard's search action posts the typed name with the
 * scope, and the reply fills the RecyclerView.
 */
package com.cx.love_faith.chejiang.index;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.customeWidget.addressWindow.CxAddressWindowWithoutArea;
import com.cx.love_faith.chejiang.tool.CxGpsTool.LocationParam;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;

import java.util.HashMap;
import java.util.Map;

public class Search extends CxCommonActivity {

    private CxCommonActivity activity;
    private CxAddressWindowWithoutArea addressWindow;
    private TextView tvSearchCityText;
    /**
     * Search scope sent with each request: seeded in initData, replaced by every popup message.
     */
    private String strProName, strCityName;
    private EditText etSearchText;
    private CxHttpTool cxHttpTool;
    private RecyclerView rv;
    private SearchRVAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        activity = this;
        cxHttpTool = new CxHttpTool(activity);
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etSearchText = (EditText) findViewById(R.id.searchText);
        tvSearchCityText = (TextView) findViewById(R.id.searchCityText);
        // Shows the shared city until the user picks another one in the popup.
        tvSearchCityText.setText(LocationParam.cityName);
        rv = (RecyclerView) findViewById(R.id.searchRecyclerView);
        rv.setLayoutManager(new LinearLayoutManager(activity));

        // Creates addressWindow, which the searchLocation listener below needs.
        initData();

        findViewById(R.id.searchLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initWindow runs on every tap, before the window is shown.
                addressWindow.initWindow();
                addressWindow.showWindow();
            }
        });
        etSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed. Returning false for other actions leaves
                // their default behaviour in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchSubmit();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Handles every message as an address choice regardless of its what code. It parses the
     * "result" string and updates the scope and the label.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String result = bundle.getString("result");
            JSONObject o = JSONObject.parseObject(result);
            strProName = o.getString("proName");
            strCityName = o.getString("cityName");
            tvSearchCityText.setText(strCityName);
        }
    };

    private void initData() {
        strProName = LocationParam.provinceName;
        strCityName = LocationParam.cityName;
        addressWindow = new CxAddressWindowWithoutArea(activity, handler);
    }

    /**
     * Sends the field's text as typed, with no trimming, so an empty query is still posted.
     */
    private void searchSubmit() {
        String strText = String.valueOf(etSearchText.getText());
        String url = Params.dns + "phoneLocationSearchStation.do";
        Map<String, String> params = new HashMap<>();
        params.put("stationName", strText);
        params.put("proName", strProName);
        params.put("cityName", strCityName);
        Handler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject o = JSONObject.parseObject(result);
                if (o.getBoolean("success")) {
                    JSONArray data = o.getJSONArray("data");
                    // Each successful search installs a new adapter, so earlier results are
                    // replaced. An empty array clears the list and also shows a notice. On
                    // failure, or when success is false, the previous results stay.
                    adapter = new SearchRVAdapter(data, activity, null);
                    rv.setAdapter(adapter);
                    if (data.size() == 0) {
                        Toast.makeText(activity, "暂无车检站符合条件！", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url, params, handler, true, false);
    }
}
