/*
 * Shows the top level of car types in a CxWordsNavi. The list is filled from a JSON string cached
 * in the run_param row named carTypes, or from personInfoReadCarType.do with node "root" when that
 * cache is empty. A refresh button asks for confirmation and then repeats the network load; on
 * success that load refills the list and rewrites the cache. A model chosen on a deeper screen
 * comes back through onActivityResult and is passed on to this activity's caller, and this screen
 * then closes.
 */
package com.cx.love_faith.chejiang.carCheckOrder.chooseCar.addCar;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.customeWidget.wordsNavi.CxWordsNavi;
import com.cx.love_faith.chejiang.tool.DBTool.DB_Tool;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.HashMap;
import java.util.Map;

public class CarCheckOrderChooseCarAddCarType extends CxCommonActivity {

    private CxCommonActivity activity;
    private CxWordsNavi cxWordsNavi;
    private CxHttpTool cxHttpTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_check_order_choose_car_add_car_type);

        activity = this;
        cxHttpTool = new CxHttpTool(activity);

        findViewById(R.id.btnBackToIndex).setOnClickListener(
                new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        cxWordsNavi = (CxWordsNavi)findViewById(R.id.carCheckOrderChooseCarAddCarTypeWordsNavi);

        // Runs after cxWordsNavi is found, because both the cached path and the network path hand
        // it an adapter.
        loadData();

        findViewById(R.id.carCheckOrderChooseCarAddCarTypeRefresh).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("温馨提示");
                        builder.setMessage("您确定要刷新车辆数据吗？");
                        builder.setNegativeButton("取消", null);
                        // Only the confirm button refreshes. The cancel button has no listener and
                        // just closes the dialog.
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DB_Tool db_tool = new DB_Tool(activity);
                                loadDataByIntent(db_tool);
                            }
                        });
                        builder.show();
                    }
                }
        );
    }

    /**
     * 加载数据
     */
    private void loadData() {
        DB_Tool db_tool = new DB_Tool(activity);
        SQLiteDatabase dbRead = db_tool.getReadableDatabase();
        // Precondition: run_param must already contain the carTypes row. Nothing here inserts that
        // row, and the network path only updates it.
        String strWhere = "name='carTypes'";
        Cursor cursor = dbRead.query("run_param", null, strWhere, null, null, null, null);
        // The return of moveToNext is not checked. If no row matches, the cursor sits on no row
        // and getString throws.
        cursor.moveToNext();
        String strCarType = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();
        // An empty stored value means the cache is not filled yet, so the list comes from the
        // network. Otherwise the stored text is parsed as a JSONArray.
        if(strCarType.equals("")){
            // 调网络数据
            loadDataByIntent(db_tool);
        }else{
            // 填充数据
            JSONArray carTypes = JSONArray.parseArray(strCarType);
            CarCheckOrderChooseCarAddCarTypeRVAdapter adapter = new CarCheckOrderChooseCarAddCarTypeRVAdapter(carTypes, activity);
            cxWordsNavi.initRecyclerView(adapter);
        }
        // The helper is closed here even when the network path was taken. Its callback later opens
        // the database again through getWritableDatabase on this same helper.
        dbRead.close();
        db_tool.close();
    }

    // 调用网络获取数据
    private void loadDataByIntent(final DB_Tool db_tool) {
        String url = Params.dns + "personInfoReadCarType.do";
        Map<String, String> params = new HashMap<String, String>();
        // Fixed node "root", whereas the deeper screens send the key of the item that was tapped.
        params.put("node", "root");
        params.put("method", "personInfoReadCarType");
        params.put("deptrole", cxHttpTool.readDeptRole(activity));
        CxHttpHandler httpHandler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject data = JSONObject.parseObject(result).getJSONObject("data");
                // Only a true success flag fills the list and the cache. Otherwise the current
                // list and the cached value stay as they were.
                if(data.getBoolean("success")){
                    // 填充数据
                    JSONArray carTypes = data.getJSONArray("data");
                    CarCheckOrderChooseCarAddCarTypeRVAdapter adapter = new CarCheckOrderChooseCarAddCarTypeRVAdapter(carTypes, activity);
                    cxWordsNavi.initRecyclerView(adapter);
                    // 保存数据
                    SQLiteDatabase dbWrite = db_tool.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("value", carTypes.toJSONString());
                    // Stores the array back as JSON text, so the next start of this screen skips
                    // the request. update changes only an existing carTypes row and writes nothing
                    // when that row is missing.
                    dbWrite.update("run_param", cv, "name=?", new String[]{"carTypes"});
                    dbWrite.close();
                }
            }

            // A failed request does nothing. The list keeps what it showed before, or stays empty
            // on first load.
            @Override
            public void onMyFailure() {

            }
        };
        // Called with the final flag false, unlike the requests on the deeper screens.
        cxHttpTool.clientPost(url, params, httpHandler, true, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards a model chosen on a deeper screen. The same Intent becomes this activity's
        // result and the screen closes, so the caller receives DATA_INSPECTION_NAME and key from
        // its extras.
        if(requestCode == ReqAndResParam.ask_for_add_car_type_request && resultCode == ReqAndResParam.ask_for_add_car_type_response){
            setResult(ReqAndResParam.ask_for_add_car_type_response, data);
            finish();
        }
    }
}
