/*
 * Feeds the NewsIndex kind row from a JSON array whose items carry DATA_NAME, key and an optional
 * choose flag. Each row writes its position into a text view, and a tap reads it back and marks
 * only that kind as chosen. The tap then redraws the row and reloads NewsIndex from page 0 of the
 * tapped kind's key as a fresh "new" load.
 */
package com.cx.love_faith.chejiang.news;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;

public class NewsKindRVAdapter extends RecyclerView.Adapter {
    public JSONArray ja;
    private Activity activity;
    private NewsIndex newsIndexPage;

    public NewsKindRVAdapter(JSONArray array, Activity activity, NewsIndex newsIndexPage) {
        this.ja = array;
        this.activity = activity;
        this.newsIndexPage = newsIndexPage;
    }

    public JSONArray getJa() {
        return ja;
    }

    public void setJa(JSONArray ja) {
        this.ja = ja;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsKindViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_news_kind, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject o = ja.getJSONObject(position);
        NewsKindViewHolder vh = (NewsKindViewHolder) holder;

        // The position is kept as text because the click listener, set once per holder, reads it
        // back to learn which item the holder currently shows.
        vh.getTvIndex().setText(String.valueOf(position));
        vh.getTvName().setText(o.getString("DATA_NAME"));

        // A chosen kind is drawn in light blue and all others in black; a kind without the flag
        // is not chosen.
        boolean choose = o.getBooleanValue("choose");
        if (choose) {
            vh.getTvName().setTextColor(activity.getResources().getColor(R.color.colorLightBlue));
        } else {
            vh.getTvName().setTextColor(activity.getResources().getColor(R.color.colorBlack));
        }
    }

    @Override
    public int getItemCount() {
        return ja.size();
    }

    public class NewsKindViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private TextView tvIndex;
        private TextView tvName;

        public NewsKindViewHolder(View root) {
            super(root);
            this.root = root;
            this.tvIndex = (TextView) root.findViewById(R.id.newsKindIndex);
            this.tvName = (TextView) root.findViewById(R.id.newsKindName);

            // 绑定事件;
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Parses the index text written in onBindViewHolder; rebinding keeps it
                    // current when holders are reused for other positions.
                    int position = Integer.parseInt(String.valueOf(tvIndex.getText()));
                    // Exactly one entry ends with choose true; tapping position 2 of 4 kinds sets
                    // false, false, true, false.
                    for (int i = 0; i < ja.size(); i++) {
                        JSONObject kindO = ja.getJSONObject(i);
                        if (i == position) {
                            kindO.put("choose", true);
                        } else {
                            kindO.put("choose", false);
                        }
                    }
                    // Redraws every row, since any row's color may have changed.
                    notifyDataSetChanged();
                    JSONObject o = ja.getJSONObject(position);
                    newsIndexPage.kindKey = o.getString("key");
                    // Resetting pageNum to 0 before a "new" load replaces the passage list with
                    // the first page of the tapped kind.
                    newsIndexPage.pageNum = 0;
                    newsIndexPage.loadPassages("new");
                }
            });
        }

        public View getRoot() {
            return root;
        }

        public TextView getTvIndex() {
            return tvIndex;
        }

        public TextView getTvName() {
            return tvName;
        }
    }
}
