/*
 * Adapter for the message list: each row shows the DATA_TITLE of one array element and a text view
 * holding the row's position. Tapping a row reads that position back from the text, looks up the
 * element in the current array and opens NewsContent with the element serialized as JSON under the
 * "detail" extra.
 */
package com.cx.love_faith.chejiang.personCenter.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.news.NewsContent;

/**
 * 個人中心-其他-消息列表-列表适配器
 * */
public class PersonCenterOrderOtherNewsListRVAdapter extends RecyclerView.Adapter {

    private Activity activity;
    public JSONArray ja;


    public PersonCenterOrderOtherNewsListRVAdapter(JSONArray ja, Activity activity) {
        this.ja = ja;
        this.activity = activity;
    }


    public JSONArray getJa() {
        return ja;
    }

    public void setJa(JSONArray ja) {
        this.ja = ja;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params while
        // leaving the actual attaching to RecyclerView.
        return new PersonCenterOrderOtherNewsListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_person_center_order_news_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject o = ja.getJSONObject(position);
        System.out.println(o);

        PersonCenterOrderOtherNewsListViewHolder vh = (PersonCenterOrderOtherNewsListViewHolder)holder;
        vh.getTvTitle().setText(o.getString("DATA_TITLE"));
        // The position is written as text so the click listener, created once per holder, can tell
        // which element the holder currently shows; for example, the row bound at position 3
        // displays "3".
        vh.getTvIndex().setText(String.valueOf(position));
    }

    @Override
    public int getItemCount() {
        return ja.size();
    }

    public class PersonCenterOrderOtherNewsListViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private TextView tvTitle,
                        tvIndex;

        public PersonCenterOrderOtherNewsListViewHolder(View itemView) {
            super(itemView);

            root = itemView;

            tvIndex = (TextView)itemView.findViewById(R.id.personCenterOtherNewsListIndex);
            // The title goes into the view with id personCenterOtherNewsListPass, and the index
            // into personCenterOtherNewsListIndex.
            tvTitle = (TextView)itemView.findViewById(R.id.personCenterOtherNewsListPass);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Parses the index text back to an int, so this relies on tvIndex still
                    // holding the digits set in onBindViewHolder; the lookup reads ja at click
                    // time, so it sees any array set through setJa.
                    JSONObject o = ja.getJSONObject(Integer.parseInt(String.valueOf(tvIndex.getText())));

                    Intent intent = new Intent(activity, NewsContent.class);
                    Bundle bundle = new Bundle();
                    // NewsContent receives the whole element as a JSON string, not just its title.
                    bundle.putString("detail", o.toString());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });
        }


        public View getRoot() {
            return root;
        }

        public TextView getTvTitle() {
            return tvTitle;
        }

        public TextView getTvIndex() {
            return tvIndex;
        }
    }
}
