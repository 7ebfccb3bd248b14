/*
 * Shows the order-scoring screen: a back button that closes the activity, and a vertical list
 * whose rows come from DataTool.getData() through PersonCenterOrderScoreRVAdapter.
 */
package com.cx.love_faith.chejiang.personCenter.order.score;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.tool.DataTool;

/**
 * 個人中心-我的订单-评分
 * */
public class PersonCenterOrderScore extends AppCompatActivity {

    /**
     * Filled when the activity object is constructed, before onCreate runs, so this same array is
     * the one later handed to the adapter.
     */
    JSONArray array = DataTool.getData();
    RecyclerView rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_order_score);
        this.findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonCenterOrderScore.this.finish();
            }
        });

        rv = (RecyclerView) this.findViewById(R.id.personCenterOrderScoreRV);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives this activity along with the array.
        rv.setAdapter(new PersonCenterOrderScoreRVAdapter(array, this));
    }
}
