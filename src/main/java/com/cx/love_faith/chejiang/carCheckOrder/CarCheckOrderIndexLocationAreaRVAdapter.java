/*
 * Shows the areas of one city as a tappable list and commits an area choice the user confirms.
 * onBindViewHolder draws each row as name plus station count, shaded grey when its check flag is
 * true, and hides the row position in an index text view. A tap reads that position back and opens
 * a confirmation dialog. On confirm, the province and city picked while browsing become the
 * committed values in the static LocationParam, all three names are written to the SQLite location
 * table, and the check flag moves to the chosen area. A change_area message then goes to the
 * supplied handler.
 */
package com.cx.love_faith.chejiang.carCheckOrder;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.customeWidget.CxLocationWindow;
import com.cx.love_faith.chejiang.tool.CxGpsTool.LocationParam;
import com.cx.love_faith.chejiang.tool.DBTool.DB_Tool;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

public class CarCheckOrderIndexLocationAreaRVAdapter extends RecyclerView.Adapter
{
	/**
	 * Each element needs DATA_NAME, stationNum and a boolean check, and the confirm step rewrites
	 * check on every element in place.
	 */
	public JSONArray ja;
	private CxCommonActivity activity;
	private CxLocationWindow clw;
	private Handler handler;
	public CarCheckOrderIndexLocationAreaRVAdapter(JSONArray ja, CxCommonActivity activity, CxLocationWindow clw, Handler handler)
	{
		this.ja = ja;
		this.activity = activity;
		this.clw = clw;
		this.handler = handler;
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
		return new CarCheckOrderIndexLocationAreaRVAdapterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_car_check_order_index_location_area, null));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		JSONObject o = ja.getJSONObject(position);
		CarCheckOrderIndexLocationAreaRVAdapterViewHolder vh = (CarCheckOrderIndexLocationAreaRVAdapterViewHolder) holder;
		vh.getAreaName().setText(o.getString("DATA_NAME")+"("+o.getString("stationNum")+")");
		// The position is stored as text because the click listener has no position of its own and
		// parses it back, so row 3 stores "3".
		vh.getIndex().setText(String.valueOf(position));
		// Each element is expected to carry check, and the checked area gets a grey background
		// while all others stay white.
		if(o.getBoolean("check"))
			vh.getAreaName().setBackgroundColor(Color.parseColor("#F0F0F0"));
		else
			vh.getAreaName().setBackgroundColor(Color.parseColor("#FFFFFF"));

	}

	@Override
	public int getItemCount()
	{
		return ja.size();
	}


	public class CarCheckOrderIndexLocationAreaRVAdapterViewHolder extends RecyclerView.ViewHolder {
		private View root;
		private TextView areaName;
		private TextView index;
		public CarCheckOrderIndexLocationAreaRVAdapterViewHolder(View root)
		{
			super(root);
			this.root = root;
			areaName = root.findViewById(R.id.rv_carCheckOrderIndexLocationAreaName);
			index = root.findViewById(R.id.rv_carCheckOrderIndexLocationAreaIndex);
			root.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Reads the position back from the index text, which onBindViewHolder
					// refreshes for whichever row this holder currently shows.
					final int position = Integer.parseInt(String.valueOf(index.getText()));
					final JSONObject o = ja.getJSONObject(position);
					final String strAreaName = o.getString("DATA_NAME");
					o.getString("key");
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
					alertDialog.setTitle("温馨提示");
					// Province and city come from the Temp fields set while browsing, because the
					// committed names change only after confirmation.
					alertDialog.setMessage("您确定要将定位区域切换为"+ LocationParam.provinceNameTemp+"-"+ LocationParam.cityNameTemp+"-"+strAreaName);
					alertDialog.setNegativeButton("取消", null);
					alertDialog.setPositiveButton("切换", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int which)
						{
							clw.locationWindow.dismiss();
							Message message = new Message();
							message.what = ReqAndResParam.change_area;
							Bundle bundle = new Bundle();
							// Compared before the names are overwritten below. After the overwrite
							// they would always match.
							boolean needLoadAdv = false;
							// needLoadAdv is true only when the province or city differs from the
							// committed one, so picking another area in the same city leaves it
							// false.
							if(!LocationParam.cityNameTemp.equals(LocationParam.cityName) || !LocationParam.provinceNameTemp.equals(LocationParam.provinceName))
								needLoadAdv = true;
							LocationParam.provinceName = LocationParam.provinceNameTemp;
							LocationParam.cityName = LocationParam.cityNameTemp;
							LocationParam.areaName = strAreaName;
							LocationParam.areaNameTemp = strAreaName;

							// Rows are fixed by id: 1 holds the province, 2 the city and 3 the
							// area. The ContentValues object is reused, and each put replaces its
							// single value key, so each update writes only that name.
							DB_Tool db_tool = new DB_Tool(activity);
							SQLiteDatabase dbWrite = db_tool.getWritableDatabase();
							ContentValues cv = new ContentValues();
							cv.put("value",LocationParam.provinceName);
							dbWrite.update("location",cv,"id=?",new String[]{"1"});
							cv.put("value",LocationParam.cityName);
							dbWrite.update("location",cv,"id=?",new String[]{"2"});
							cv.put("value",strAreaName);
							dbWrite.update("location",cv,"id=?",new String[]{"3"});
							dbWrite.close();
							db_tool.close();

							// All flags are cleared before the chosen one is set, so exactly one
							// area is checked when the array is published to LocationParam.areas.
							for (int i = 0; i < ja.size(); i++)
							{
								JSONObject area = ja.getJSONObject(i);
								area.put("check",false);
							}
							o.put("check", true);
							LocationParam.areas = ja;
							// The handler receives the area name and whether the province or city
							// changed.
							bundle.putString("areaName",strAreaName);
							bundle.putBoolean("needLoadAdv", needLoadAdv);
							message.setData(bundle);
							handler.sendMessage(message);
						}
					});
					alertDialog.show();
				}

			});
		}

		public TextView getAreaName()
		{
			return areaName;
		}

		public TextView getIndex()
		{
			return index;
		}
	}
}
