/*
 * Shows one row per province object and, when a row is tapped, fetches that province's cities and
 * areas from the server. Each row prints the object's "DATA_NAME" and its own position, and the
 * click listener reads that position back to find the object and its "key". The response lists are
 * marked with a "check" flag against the current LocationParam city and area, stored in
 * LocationParam, and the hosting activity is closed with the change_province_response code. Only
 * the Temp province and city names are changed here, so applying the choice is left to whoever
 * handles that result.
 */
package com.cx.love_faith.chejiang.carCheckOrder.changeProvince;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.CxGpsTool.LocationParam;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.HashMap;
import java.util.Map;

public class CarCheckOrderIndexChangeProvinceRVAdapter extends RecyclerView.Adapter {

    /**
     * Province objects from the list service; the view holder's click listener reads this same
     * field, so replacing it through setJa changes what a tap resolves to.
     */
    public JSONArray ja;
    private CxHttpTool cxHttpTool;
    private CxCommonActivity activity;

    public CarCheckOrderIndexChangeProvinceRVAdapter(JSONArray ja, CxCommonActivity activity) {
        this.ja = ja;
        this.activity = activity;
        cxHttpTool = new CxHttpTool(activity);
    }

    public JSONArray getJa() {
        return ja;
    }

    public void setJa(JSONArray ja) {
        this.ja = ja;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_car_check_order_index_change_province, null);
        return new CarCheckOrderIndexChangeProvinceRVAdapterViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        JSONObject o = ja.getJSONObject(position);

        CarCheckOrderIndexChangeProvinceRVAdapterViewHolder viewHolder = (CarCheckOrderIndexChangeProvinceRVAdapterViewHolder) holder;
        viewHolder.getProvinceName().setText(o.getString("DATA_NAME"));
        // The position is stored as text so the click listener can find the row's object again;
        // row 3 shows "3" and maps back to ja object 3.
        viewHolder.getIndex().setText(String.valueOf(position));
    }

    @Override
    public int getItemCount() {
        return ja.size();
    }

    /**
     * Kept as an inner, non-static class so its click listener can reach the adapter's ja,
     * activity and cxHttpTool.
     */
    public class CarCheckOrderIndexChangeProvinceRVAdapterViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private TextView provinceName, index;

        public CarCheckOrderIndexChangeProvinceRVAdapterViewHolder(View root) {
            super(root);
            this.root = root;

            provinceName = (TextView) root.findViewById(R.id.rv_carCheckOrderIndexChangeProvinceName);
            index = (TextView) root.findViewById(R.id.rv_carCheckOrderIndexChangeProvinceIndex);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Parses the position shown in the index view; this only matches if that view
                    // still holds the number written by onBindViewHolder.
                    int position = Integer.valueOf(String.valueOf(index.getText()));
                    JSONObject o = ja.getJSONObject(position);
                    String provinceId = o.getString("key");
                    // Only the pending province name changes; LocationParam.provinceName keeps the
                    // old value here.
                    LocationParam.provinceNameTemp = o.getString("DATA_NAME");

                    //获取该省市对应的市

                    //上传切换的省，获取对应的市区信息
                    String url = Params.dns + "phoneLocationChangeProvince.do";
                    Map<String, String> params = new HashMap<>();
                    params.put("provinceId", provinceId);
                    // Sends the current city so the server can base its area list on it.
                    params.put("cityName", LocationParam.cityName);//根据目前位置的市进行获取
                    CxHttpHandler httpHandler = new CxHttpHandler(activity) {
                        @Override
                        public void onMySuccess(String response) {

                            JSONObject responseO = JSONObject.parseObject(response);
                            JSONObject data = responseO.getJSONObject("data");
                            final JSONArray citys = data.getJSONArray("citys");
                            final JSONArray areas = data.getJSONArray("areas");


                            //判断该请求记录的市中是否存在原始的地址，组装行政单位部分数据
                            boolean bl = false;

                            // Each city gets an explicit true or false "check", true when its name
                            // equals the current city; bl records whether any city matched.
                            for (int i = 0; i < citys.size(); i++) {

                                JSONObject cityO = citys.getJSONObject(i);
                                String cityName = cityO.getString("DATA_NAME");

                                if (cityName.equals(LocationParam.cityName)) {
                                    cityO.put("check", true);
                                    bl = true;
                                } else {
                                    cityO.put("check", false);
                                }
                            }

                            // If the current city is not among the new province's cities, the
                            // first city is marked and becomes the pending city, so exactly one
                            // city ends up checked; for example, switching away from the current
                            // province checks city 0.
                            if (!bl) {
                                JSONObject cityO = citys.getJSONObject(0);
                                cityO.put("check", true);
                                LocationParam.cityNameTemp = cityO.getString("DATA_NAME");
                            }

                            // Areas are marked against the current area name with no fallback, so
                            // if none match, no area is checked.
                            for (int j = 0; j < areas.size(); j++) {
                                JSONObject areaO = areas.getJSONObject(j);
                                String areaName = areaO.getString("DATA_NAME");
                                if (areaName.equals(LocationParam.areaName)) {
                                    areaO.put("check", true);
                                } else {
                                    areaO.put("check", false);
                                }
                            }


                            // The marked lists are left in LocationParam for the caller to read
                            // after the activity finishes.
                            LocationParam.citys = citys;
                            LocationParam.areas = areas;

                            activity.setResult(ReqAndResParam.change_province_response, null);
                            activity.finish();
                        }

                        @Override
                        public void onMyFailure() {
                            Toast.makeText(activity, "请求地理位置故障！", Toast.LENGTH_SHORT).show();
                        }
                    };
                    cxHttpTool.clientPost(url, params, httpHandler, true, false);


                }
            });

        }

        public TextView getProvinceName() {
            return provinceName;
        }

        public TextView getIndex() {
            return index;
        }
    }
}
