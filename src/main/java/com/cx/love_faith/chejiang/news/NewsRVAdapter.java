/*
 * Shows a fastjson array of news records as RecyclerView rows, one row per element. Each row gets
 * its index, title, source, publication date and main image, with the date re-formatted through
 * DateParse and the image loaded by GlideTool. A tapped row finds its record again by reading its
 * position back from the index label. It then sends that record as a JSON string extra "detail" to
 * NewsContent. Binding, item count and the click handler all read the current ja, so after setJa
 * the RecyclerView shows the new data only once a notify call is made.
 */
package com.cx.love_faith.chejiang.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.tool.GlideTool;
import com.cx.love_faith.chejiang.tool.dateTool.DateParse;

import java.util.Date;

public class NewsRVAdapter extends RecyclerView.Adapter {
    /**
     * Backing list; every element must be a JSON object carrying the DATA_TITLE, DATA_SOURCE,
     * DATA_PUB_DATE and DATA_MAIN_IMAGE keys read during binding.
     */
    public JSONArray ja;
    private Activity activity;
    private GlideTool glideTool;

    public NewsRVAdapter(JSONArray ja, Activity activity){
        this.ja = ja;
        this.activity = activity;
        glideTool = new GlideTool(activity);
    }

    public JSONArray getJa() {
        return ja;
    }

    public void setJa(JSONArray ja) {
        this.ja = ja;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_news, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject o = ja.getJSONObject(position);
        NewsViewHolder vh = (NewsViewHolder) holder;
        // The zero-based position is written as plain digits, so row 3 shows "3"; the click
        // listener parses this text back into the array index.
        vh.getTvIndex().setText(String.valueOf(position));
        vh.getTvTitle().setText(o.getString("DATA_TITLE"));
        vh.getTvSource().setText(o.getString("DATA_SOURCE"));
        // The stored date string is parsed to a Date and then re-formatted as year-month-day for
        // display.
        Date date = DateParse.parseStringToDate(o.getString("DATA_PUB_DATE"));
        vh.getTvPubDate().setText(DateParse.getDateYYYYMMdd(date));
        // DATA_MAIN_IMAGE is treated as a file name relative to a fixed base, so the record must
        // not hold a full URL here.
        String imageUrl = "http://www.newsfiles.example/files//" + o.getString("DATA_MAIN_IMAGE");
        glideTool.loadUrlImage(imageUrl, vh.getIvMainImage());
    }

    @Override
    public int getItemCount() {
        return ja.size();
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder{
        private TextView tvIndex, tvTitle, tvSource, tvPubDate;
        private ImageView ivMainImage;
        private View root;

        public NewsViewHolder(View root){
            super(root);
            this.root = root;
            tvIndex = (TextView) root.findViewById(R.id.newsIndex);
            tvTitle = (TextView) root.findViewById(R.id.newsTitle);
            tvSource = (TextView) root.findViewById(R.id.newsSource);
            tvPubDate = (TextView) root.findViewById(R.id.newsPubDate);
            ivMainImage = (ImageView) root.findViewById(R.id.newsMainImage);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the index label, not from the holder's adapter
                    // position, so that label must keep holding only the numeric position or
                    // parseInt throws NumberFormatException.
                    int position = Integer.parseInt(String.valueOf(tvIndex.getText()));
                    JSONObject o = ja.getJSONObject(position);
                    Intent intent = new Intent(activity, NewsContent.class);
                    Bundle bundle = new Bundle();
                    // The whole record is serialised, so the detail screen gets every field, not
                    // just the ones shown in the row.
                    bundle.putString("detail", o.toString());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });
        }

        public View getRoot() {
            return root;
        }

        public TextView getTvIndex() {
            return tvIndex;
        }

        public TextView getTvTitle() {
            return tvTitle;
        }

        public TextView getTvSource() {
            return tvSource;
        }

        public TextView getTvPubDate() {
            return tvPubDate;
        }

        public ImageView getIvMainImage() {
            return ivMainImage;
        }
    }
}
