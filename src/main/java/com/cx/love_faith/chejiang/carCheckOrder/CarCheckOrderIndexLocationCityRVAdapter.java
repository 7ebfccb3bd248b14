/*
 * Shows the cities of the chosen province and loads the areas of whichever city the user taps. A
 * tap moves the check flag to that city and redraws the list. It records the city only as
 * LocationParam.cityNameTemp, then posts the city key to the server. A successful reply fills the
 * area adapter held by the location window and stores both lists on LocationParam. Committing the
 * city is left to the area adapter's confirm step.
 */
package com.cx.love_faith.chejiang.carCheckOrder;

import android.graphics.Color;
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
import com.cx.love_faith.chejiang.customeWidget.CxLocationWindow;
import com.cx.love_faith.chejiang.tool.CxGpsTool.LocationParam;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;

import java.util.HashMap;
import java.util.Map;

public class CarCheckOrderIndexLocationCityRVAdapter extends RecyclerView.Adapter
{
	public JSONArray ja;
	private CxCommonActivity activity;
	private CxHttpTool cxHttpTool;
	private CxLocationWindow clw;
	public CarCheckOrderIndexLocationCityRVAdapter(JSONArray ja, CxCommonActivity activity, CxLocationWindow clw)
	{
		this.ja = ja;
		this.activity = activity;
		this.clw = clw;
		cxHttpTool = new CxHttpTool(activity);
	}

	public JSONArray getJa(){
		return ja;
	}

	public void setJa(JSONArray ja)
	{
		this.ja = ja;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new CarCheckOrderIndexLocationCityRVAdapterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_car_check_order_index_location_city, null));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		JSONObject o = ja.getJSONObject(position);
		CarCheckOrderIndexLocationCityRVAdapterViewHolder vh = (CarCheckOrderIndexLocationCityRVAdapterViewHolder) holder;
		vh.getCityName().setText(o.getString("DATA_NAME")+"("+o.getString("stationNum")+")");
		// As in the area adapter, the position is kept as text in the index view so the click
		// handler can parse it back.
		vh.getIndex().setText(String.valueOf(position));
		if(o.getBoolean("check"))
			vh.getCityName().setBackgroundColor(Color.parseColor("#F0F0F0"));
		else
			vh.getCityName().setBackgroundColor(Color.parseColor("#FFFFFF"));

	}

	@Override
	public int getItemCount()
	{
		return ja.size();
	}


	public class CarCheckOrderIndexLocationCityRVAdapterViewHolder extends RecyclerView.ViewHolder {
		private View root;
		private TextView cityName;
		private TextView index;
		public CarCheckOrderIndexLocationCityRVAdapterViewHolder(View root)
		{
			super(root);
			this.root = root;
			cityName = root.findViewById(R.id.rv_carCheckOrderIndexLocationCityName);
			index = root.findViewById(R.id.rv_carCheckOrderIndexLocationCityIndex);
			root.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					changeCity();
				}
			});
		}

		public View getRoot()
		{
			return root;
		}

		public TextView getCityName()
		{
			return cityName;
		}

		public TextView getIndex()
		{
			return index;
		}

		private void changeCity(){
			// Clears every city's flag before setting the tapped one, so only that city is shaded
			// after notifyDataSetChanged.
			int position = Integer.parseInt(String.valueOf(index.getText()));
			for (int i = 0; i < ja.size(); i++)
			{
				JSONObject city = ja.getJSONObject(i);
				city.put("check",false);
			}
			JSONObject o = ja.getJSONObject(position);
			o.put("check", true);
			notifyDataSetChanged();
			String cityId = o.getString("key");
			// Only the Temp name changes here, and the committed city is replaced when an area is
			// confirmed in the area adapter.
			LocationParam.cityNameTemp = o.getString("DATA_NAME");
			String url = Params.dns+"phoneLocationChangeArea.do";
			Map<String,String> params = new HashMap<>();
			params.put("cityId",cityId);
			// onMySuccess expects a JSON object whose data field is an array of areas, each with a
			// DATA_NAME.
			CxHttpHandler httpHandler = new CxHttpHandler(activity){

				@Override
				public void onMySuccess(String result)
				{
					JSONArray areas = JSONObject.parseObject(result).getJSONArray("data");
					// An area is checked only when its name equals the committed area name, so the
					// current area stays highlighted if the new list contains it, and otherwise no
					// area is checked.
					for (int i = 0; i < areas.size(); i++)
					{
						JSONObject area = areas.getJSONObject(i);
						if(area.getString("DATA_NAME").equals(LocationParam.areaName))
							area.put("check",true);
						else
							area.put("check",false);
					}
					// The cast requires clw.rvLocationArea to hold a
					// CarCheckOrderIndexLocationAreaRVAdapter, which then draws the new areas.
					CarCheckOrderIndexLocationAreaRVAdapter areaRVAdapter = (CarCheckOrderIndexLocationAreaRVAdapter)clw.rvLocationArea.getAdapter();
					areaRVAdapter.setJa(areas);
					areaRVAdapter.notifyDataSetChanged();
					// Both lists reach LocationParam only after a successful response.
					LocationParam.areas = areas;
					LocationParam.citys = ja;
				}

				@Override
				public void onMyFailure()
				{

					// By this point the city check and cityNameTemp have already changed, and the
					// only further effect is the toast.
					Toast.makeText(activity,"请求地理位置故障！",Toast.LENGTH_SHORT).show();
				}
			};
			cxHttpTool.clientPost(url,params,httpHandler, true,false);
		}

	}
}
